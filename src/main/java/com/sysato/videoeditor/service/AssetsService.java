package com.sysato.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unpacks the shipped themes (assets/MusicVideoAssets) into the cache's Theme folder and the
 * shipped music (assets/Music/<style>/*.mp3) into its Music folder, off the main thread, once per
 * start of the app. The external cache is used when it is mounted and not removable.
 */
public class AssetsService extends Service {

    private static final String TAG = "AssetsService";

    private static volatile boolean sRunning;

    /** The Theme folder, once the themes are unpacked. */
    public static volatile File themeResult;

    /** The Music folder, holding a folder of mp3s per style, once unpacked. */
    public static volatile File musicResult;

    public static boolean isRunning() {
        return sRunning;
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        final File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !isExternalStorageRemovable() ? getExternalCacheDir() : getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File theme = new File(root, "Theme");
                    copy(getAssets(), "MusicVideoAssets", theme);
                    themeResult = theme;
                    File music = new File(root, "Music");
                    copy(getAssets(), "Music", music);
                    musicResult = music;
                } catch (IOException e) {
                    Log.e(TAG, "unpacking failed", e);
                } finally {
                    sRunning = false;
                    stopSelf();
                }
            }
        }, TAG).start();
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copy(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        target.getParentFile().mkdirs();
        InputStream in = assets.open(path);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
