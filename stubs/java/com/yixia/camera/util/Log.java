/*
 * Stand-in for the camera SDK's log helper (the vendor's SDK can't be had here).
 */
package com.yixia.camera.util;

public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        android.util.Log.e(tag, message, e);
    }
}
