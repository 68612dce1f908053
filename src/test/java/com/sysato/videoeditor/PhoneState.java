package com.sysato.videoeditor;

import android.hardware.Camera;
import android.os.Environment;
import android.util.LruCache;

import com.sysato.download.utils.DownloadUtils;
import com.sysato.image.ImageLoader;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.global.Setting;
import com.sysato.web.WebDataLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * What a phone has before the app starts, set up for every run under Robolectric: a new process,
 * mounted external storage with free space, a back and a front camera, and media whose length the
 * media player learns from the file (ffprobe), as a phone's decoder would.
 */
public class PhoneState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), false);
        File sysato = new File(Environment.getExternalStorageDirectory(), "sysato/videoeditor/cache/");
        sysato.mkdirs();
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), sysato}) {
            ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        }
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Media opened by descriptor is known by the file the descriptor is open on, from its offset
        // (ffmpeg's subfile protocol), as an asset inside the package is.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                int number = Device.field(fd, "fd");
                String file = java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + number))
                        .toString();
                return offset > 0 ? "subfile,,start," + offset + ",end,0,,:" + file : file;
            } catch (java.io.IOException e) {
                return "fd:" + fd + "@" + offset;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int duration = durationMs(Device.field(source, "dataSource"));
            return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
        });
    }

    /** A new process: what the app keeps in static fields starts empty, as at a phone's app start. */
    private static void freshProcess() {
        if (android.os.Looper.getMainLooper() == null) {
            return; // the first run of this sandbox: nothing of the app is loaded yet
        }
        try {
            Device.staticField(ShareDataUtils.class, "sHelper").set(null, null);
            ((Map<?, ?>) Device.staticField(WebDataLoader.class, "sMemoryCache").get(null)).clear();
            ((LruCache<?, ?>) Device.staticField(ImageLoader.class, "sMemoryCache").get(null)).evictAll();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        DownloadUtils.mTaskCache.clear();
        Setting.sVersionInfo = null;
        Setting.sFacebookId = null;
    }

    /**
     * The media's length in ms by ffprobe, which reads a url through the phone's network (the
     * proxy setting); -1 when it is not readable media.
     */
    static int durationMs(String path) {
        try {
            java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("ffprobe", "-v", "error"));
            if (path.startsWith("http://") && System.getProperty("http.proxyHost") != null) {
                cmd.addAll(java.util.List.of("-http_proxy", "http://" + System.getProperty("http.proxyHost") + ":"
                        + System.getProperty("http.proxyPort")));
            }
            cmd.addAll(java.util.List.of("-show_entries", "format=duration", "-of", "default=noprint_wrappers=1:nokey=1",
                    path));
            Process p = new ProcessBuilder(cmd).start();
            String out = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            return p.waitFor() == 0 && out != null ? (int) (Double.parseDouble(out) * 1000) : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
