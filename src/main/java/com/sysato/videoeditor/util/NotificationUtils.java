/*
 * Posts and removes status-bar notifications. showUpdateNotification posts under the counter's
 * current value without advancing it, and tapping it opens WelcomeActivity. showAppNotification
 * takes a new id from the same counter for each call and sends a download_update broadcast on tap.
 * Callers keep the returned id to pass to cancelNotification.
 */
package com.sysato.videoeditor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.WelcomeActivity;

public class NotificationUtils {
    private final static boolean DEBUG = false;
    private static final String TAG = NotificationUtils.class.getName();

    /**
     * Shared static id counter. showAppNotification takes the current value and then adds one, so
     * its first two calls get 1501 and 1502.
     */
    private static int mUpdatedId = 1501;

    public static void showUpdateNotification(Context context, String title, String tickerText) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, WelcomeActivity.class);
        // Request code 0 and flags 0 mean repeated calls get the same existing PendingIntent for
        // an equal intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Notification notification = new Notification(R.drawable.notify_logo, tickerText, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes this notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, title, tickerText, contentIntent);

        // Cancelling first removes whatever notification holds that id before the new one is
        // posted.
        nm.cancel(mUpdatedId);
        nm.notify(mUpdatedId, notification);
    }

    public static int showAppNotification(Context context, String title, String msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent("com.sysato.videoeditor.intent.action.download_update");
        // Tapping sends a broadcast with this action instead of opening an activity.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.notify_logo);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        // No auto-cancel is set, so this notification stays after a tap until cancelNotification
        // gets the returned id.
        mBuilder.setContentIntent(contentIntent);

        int tmpid = mUpdatedId++;
        nm.notify(tmpid, mBuilder.build());

        return tmpid;
    }

    /**
     * Cancelling an id that has nothing posted does nothing.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }
}
