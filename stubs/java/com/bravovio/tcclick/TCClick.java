/*
 * Stand-in for the TCClick analytics SDK (an outside service that can't be had here): it only
 * logs what the app reports.
 */
package com.bravovio.tcclick;

import android.content.Context;
import android.util.Log;

public class TCClick {

    private static final String TAG = "TCClick";

    public static void setChannel(String channel) {
        Log.i(TAG, "channel " + channel);
    }

    public static void event(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
