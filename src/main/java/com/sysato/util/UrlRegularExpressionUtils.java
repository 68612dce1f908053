package com.sysato.util;

import android.content.Context;

/**
 * Rewrites urls before they are fetched. No rules are shipped, so every url is fetched as it is.
 */
public class UrlRegularExpressionUtils {

    public static void initUrlRules(Context context) {
    }

    public static String parseUrl(String url) {
        return url;
    }
}
