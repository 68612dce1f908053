package com.sysato.videoeditor.app;

import android.app.Activity;
import android.content.Intent;

import com.sysato.QxApplication;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.service.AssetsService;
import com.yixia.camera.VCamera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: QxApplication's framework set-up, then the video editor's own settings, the
 * camera SDK's recording folder, and the unpacking of the shipped themes and music.
 */
public class App extends QxApplication {

    /** Where recordings are kept, one folder per recording; ends in "/". */
    public static String CACHE_PATH;

    @Override
    public void onCreate() {
        super.onCreate();
        Setting.initSettings(this);
        CACHE_PATH = Setting.getAppPath() + "record/";
        VCamera.setVideoCachePath(CACHE_PATH);
        startService(new Intent(this, AssetsService.class));
    }

    /** Closes every activity of the app that stands under the given one. */
    public static void exit(Activity activity) {
        activity.finishAffinity();
    }

    public static String getDate_YYYY_MM_DD_HH_MM_SS(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
