/*
 * Stand-in for the camera SDK's settings (the vendor's SDK can't be had here): where recordings
 * are kept.
 */
package com.yixia.camera;

public class VCamera {

    private static String sVideoCachePath;

    /** Where each recording gets its folder, as the app set it; ends in "/". */
    public static String getVideoCachePath() {
        return sVideoCachePath;
    }

    public static void setVideoCachePath(String path) {
        sVideoCachePath = path.endsWith("/") ? path : path + "/";
    }
}
