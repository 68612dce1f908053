package com.sysato.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sysato.QxApplication;

/**
 * The app's default shared preferences. The forms without a Context read the same file through
 * the application.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean getBooleanPref(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static boolean getBooleanPref(String key, boolean def) {
        return getBooleanPref(QxApplication.getApplication(), key, def);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static String getStringPref(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void setStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getIntPref(String key, int def) {
        return prefs(QxApplication.getApplication()).getInt(key, def);
    }

    public static void setIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
