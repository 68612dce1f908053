package com.sysato.videoeditor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
