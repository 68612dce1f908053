package com.sysato;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.sysato.util.Utils;

import java.io.File;

/**
 * Process-wide state of the device and the app, filled by init and kept current by
 * QxApplication's receivers. Both storage paths end in "/".
 */
public class Configure {

    public static boolean isNetConnected;
    public static boolean isWifiConnected;
    public static boolean hasExternalStorage;
    public static String network_name;
    public static String sExternalStoragePath;
    public static String sInternalStoragePath;
    public static String site;
    public static String version;

    public static void init(Context context) {
        isNetConnected = Utils.checkIfNetConnected(context);
        isWifiConnected = Utils.checkIfWifiConnected(context);
        network_name = Utils.getNetwork(context);

        hasExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        sExternalStoragePath = Environment.getExternalStorageDirectory().getPath() + "/sysato/";
        if (hasExternalStorage) {
            new File(sExternalStoragePath).mkdirs();
        }
        sInternalStoragePath = context.getFilesDir().getAbsolutePath() + "/";

        site = Utils.getSite(context);
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
    }
}
