package com.sysato.videoeditor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sysato.QxApplication;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.service.AssetsService;
import com.yixia.camera.VCamera;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The application: QxApplication's framework set-up, then the video editor's own settings, the
 * camera SDK's recording folder, and the unpacking of the shipped themes and music.
 */
public class App extends QxApplication {

    /** Where recordings are kept, one folder per recording; ends in "/". */
    public static String CACHE_PATH;

    /** The app's activities that are not destroyed yet. */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        Setting.initSettings(this);
        CACHE_PATH = Setting.getAppPath() + "record/";
        VCamera.setVideoCachePath(CACHE_PATH);
        startService(new Intent(this, AssetsService.class));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** Closes every activity of the app, the given one with them. */
    public static void exit(Activity activity) {
        for (Activity open : new ArrayList<Activity>(((App) activity.getApplication()).mActivities)) {
            open.finish();
        }
    }

    public static String getDate_YYYY_MM_DD_HH_MM_SS(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
