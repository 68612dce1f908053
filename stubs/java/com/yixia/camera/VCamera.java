/*
 * Stand-in for the camera SDK's settings (the vendor's SDK can't be had here): where recordings
 * are kept.
 */
package com.yixia.camera;

import android.os.Environment;

public class VCamera {

    private static String sVideoCachePath;

    /** Where each recording gets its folder; ends in "/". */
    public static String getVideoCachePath() {
        if (sVideoCachePath == null) {
            sVideoCachePath = Environment.getExternalStorageDirectory().getPath() + "/sysato/videoeditor/record/";
        }
        return sVideoCachePath;
    }

    public static void setVideoCachePath(String path) {
        sVideoCachePath = path.endsWith("/") ? path : path + "/";
    }
}
