/*
 * Stand-in for the camera SDK's string helper (the vendor's SDK can't be had here).
 */
package com.yixia.camera.util;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
