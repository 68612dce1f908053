/*
 * Stand-in for the Simple Facebook wrapper over the Facebook SDK (a sign-in service that is not
 * rebuilt here). Login signs in the local user named by the system properties
 * "facebook.user.id" and "facebook.user.name" (defaults below); the profile and the session's
 * token answer that user; publish logs the feed and answers a new post id; logout clears. The
 * session is kept in the app's preferences, as the SDK keeps it. Every callback comes on the main
 * thread.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

    private static final String TAG = "SimpleFacebook";

    private static final SimpleFacebook sInstance = new SimpleFacebook();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final String PREFS = "simple_facebook_session";
    private static final String TOKEN = "token";

    private Context mContext;

    private int mPosts;

    public static class Session {

        private final String mAccessToken;

        Session(String accessToken) {
            mAccessToken = accessToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }
    }

    public static SimpleFacebook getInstance(Activity activity) {
        sInstance.mContext = activity.getApplicationContext();
        return sInstance;
    }

    public static SimpleFacebook getInstance() {
        return sInstance;
    }

    private static String userId() {
        return System.getProperty("facebook.user.id", "100000000000001");
    }

    private static String userName() {
        return System.getProperty("facebook.user.name", "Local User");
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return getSession() != null;
    }

    public Session getSession() {
        String token = prefs().getString(TOKEN, null);
        return token == null ? null : new Session(token);
    }

    /**
     * Always succeeds after one post to the main thread, with no prompt or permission check. The
     * library opens Facebook's login and can report a cancel or failure.
     */
    public void login(final OnLoginListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prefs().edit().putString(TOKEN, "token-" + userId() + "-" + System.currentTimeMillis()).commit();
                listener.onLogin();
            }
        });
    }

    public void logout(final OnLogoutListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prefs().edit().remove(TOKEN).commit();
                listener.onLogout();
            }
        });
    }

    public void getProfile(final OnProfileListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isLogin()) {
                    listener.onFail("not logged in");
                    return;
                }
                listener.onComplete(new Profile(userId(), userName()));
            }
        });
    }

    public void publish(final Feed feed, final OnPublishListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isLogin()) {
                    listener.onFail("not logged in");
                    return;
                }
                listener.onThinking();
                String id;
                synchronized (SimpleFacebook.this) {
                    id = userId() + "_" + (++mPosts);
                }
                Log.i(TAG, "published " + id + ": " + feed);
                listener.onComplete(id);
            }
        });
    }

    /**
     * Empty body: results are dropped here, while the library passes them to the Facebook SDK to
     * finish a login or dialog.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
