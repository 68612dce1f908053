package com.sysato.videoeditor.po;

/** One theme as ThemeHelper reads it from its folder. */
public class POThemeSingle {
    public String themeName;
    /** The icon's file path. */
    public String themeIcon;
    /** The theme's folder. */
    public String themeFolder;
    /** The music's file name without ".mp3"; "" when the theme has none. */
    public String musicName;
    public String musicPath;
    public String musicTitle;
    public float speed = 1f;
    /** The overlay's file path; null when the theme has none. */
    public String overlayPath;
    public boolean mv = true;

    public boolean isMV() {
        return mv;
    }
}
