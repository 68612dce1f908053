/*
 * Stand-in for the camera SDK's theme choice of a recording (the vendor's SDK can't be had here).
 */
package com.yixia.camera.model;

import java.io.Serializable;

public class MediaThemeObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mMVThemeName;
    public String mMusicThemeName;
}
