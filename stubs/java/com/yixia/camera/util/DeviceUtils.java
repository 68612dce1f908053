/*
 * Stand-in for the camera SDK's device helper (the vendor's SDK can't be had here).
 */
package com.yixia.camera.util;

import android.content.Context;

public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
