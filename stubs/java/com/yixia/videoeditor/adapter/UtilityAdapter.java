/*
 * Stand-in for the camera SDK's native filter parser (the vendor's SDK and its native library
 * can't be had here). The theme encode hands on to Debian's ffmpeg: the theme's overlay, the end
 * card over the last seconds, the speed, the chosen music or none, and the original sound or
 * none. Progress comes back through FilterParserInfo(4), and the parser's events through
 * OnNativeListener: 1 once the filter is ready, 3 when an encode failed.
 */
package com.yixia.videoeditor.adapter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each encode call starts its own thread, and all of them share the volatile sProgress and
 * sOutputDuration that FilterParserInfo reads, so a second encode resets the first one's figures.
 * The worker divides the input's probed length by speed. It builds one ffmpeg command whose filter
 * graph chains the video labels [v0], [v1] and so on as the overlay and end card are added, and
 * which yields a single [a] stream from the input's own sound, the music or both. It then reads
 * ffmpeg's progress lines. For a 10 s input at speed 2, the duration is 5 s and the end card is
 * enabled from t=3.500. A line of out_time_ms=2500000 gives a progress of 50. Progress stays at 99
 * or less until the finally block sets it to 100, which also happens after a failure, once
 * NOTIFY_FILTER_FAILED has been posted.
 */
public class UtilityAdapter {

    private static final String TAG = "UtilityAdapter";

    public static final int NOTIFY_FILTER_READY = 1;
    public static final int NOTIFY_FILTER_FAILED = 3;

    /** The end card shows over this many last seconds of the video. */
    private static final double END_CARD_SECONDS = 1.5;

    public interface OnNativeListener {
        void ndkNotify(int what, int arg1);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static volatile OnNativeListener sListener;
    private static volatile int sProgress;
    private static volatile int sOutputDuration;

    public static void registerNativeListener(OnNativeListener listener) {
        sListener = listener;
    }

    private static void notifyNative(final int code) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnNativeListener listener = sListener;
                if (listener != null) {
                    listener.ndkNotify(0, code);
                }
            }
        });
    }

    public static void initFilterParser() {
        notifyNative(NOTIFY_FILTER_READY);
    }

    public static void freeFilterParser() {
    }

    /** 4: the encode's progress, 0 to 100; 5: the encoded video's duration in ms. */
    public static int FilterParserInfo(int what) {
        switch (what) {
            case 4:
                return sProgress;
            case 5:
                return sOutputDuration;
            default:
                return 0;
        }
    }

    /**
     * Encodes input into output on a worker thread. overlay and endCard are PNGs or null; music is
     * an mp3, or null or "" for none; mute drops the input's own sound.
     */
    public static void encode(final String input, final String output, final String overlay, final String endCard,
            final String music, final float speed, final boolean mute) {
        sProgress = 0;
        sOutputDuration = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    double duration = probeDuration(input) / speed;
                    runEncode(buildCommand(input, output, overlay, endCard, music, speed, mute, duration), duration);
                    sOutputDuration = (int) (probeDuration(output) * 1000);
                } catch (IOException e) {
                    Log.e(TAG, "encode failed", e);
                    notifyNative(NOTIFY_FILTER_FAILED);
                } finally {
                    sProgress = 100;
                }
            }
        }, TAG).start();
    }

    private static List<String> buildCommand(String input, String output, String overlay, String endCard, String music,
            float speed, boolean mute, double duration) throws IOException {
        List<String> cmd = new ArrayList<String>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-v");
        cmd.add("error");
        cmd.add("-i");
        cmd.add(input);
        int next = 1;
        StringBuilder filter = new StringBuilder(String.format(Locale.US, "[0:v]setpts=PTS/%.3f[v0]", speed));
        String video = "[v0]";
        if (overlay != null && new File(overlay).isFile()) {
            cmd.add("-i");
            cmd.add(overlay);
            filter.append(String.format(Locale.US, ";[%d:v]scale=480:480[o%d];%s[o%d]overlay=0:0[v%d]", next, next, video,
                    next, next));
            video = "[v" + next + "]";
            next++;
        }
        if (endCard != null && new File(endCard).isFile()) {
            cmd.add("-i");
            cmd.add(endCard);
            filter.append(String.format(Locale.US, ";%s[%d:v]overlay=(W-w)/2:(H-h)/2:enable='gte(t,%.3f)'[v%d]", video,
                    next, Math.max(0, duration - END_CARD_SECONDS), next));
            video = "[v" + next + "]";
            next++;
        }
        String own = !mute && hasAudio(input) ? String.format(Locale.US, "[0:a]atempo=%.3f", speed) : null;
        String theme = null;
        if (music != null && music.length() > 0) {
            cmd.add("-stream_loop");
            cmd.add("-1");
            cmd.add("-i");
            cmd.add(music);
            theme = "[" + next + ":a]anull";
            next++;
        }
        String audio = null;
        if (own != null && theme != null) {
            filter.append(";").append(own).append("[a0];").append(theme)
                    .append("[a1];[a0][a1]amix=inputs=2:duration=first[a]");
            audio = "[a]";
        } else if (own != null || theme != null) {
            filter.append(";").append(own != null ? own : theme).append("[a]");
            audio = "[a]";
        }
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add(video);
        if (audio != null) {
            cmd.add("-map");
            cmd.add(audio);
            cmd.add("-c:a");
            cmd.add("aac");
        }
        cmd.add("-t");
        cmd.add(String.format(Locale.US, "%.3f", duration));
        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-preset");
        cmd.add("veryfast");
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        cmd.add("-progress");
        cmd.add("pipe:1");
        cmd.add(output);
        new File(output).getParentFile().mkdirs();
        return cmd;
    }

    private static void runEncode(List<String> cmd, double duration) throws IOException {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder log = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("out_time_ms=")) {
                try {
                    double done = Long.parseLong(line.substring(12)) / 1e6;
                    sProgress = (int) Math.max(0, Math.min(99, done * 100 / duration));
                } catch (NumberFormatException e) {
                    // "N/A" before the first frame
                }
            } else if (!line.contains("=")) {
                log.append(line).append('\n');
            }
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("ffmpeg failed: " + log);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static String probe(String path, String... args) throws IOException {
        List<String> cmd = new ArrayList<String>();
        cmd.add("ffprobe");
        cmd.add("-v");
        cmd.add("error");
        for (String arg : args) {
            cmd.add(arg);
        }
        cmd.add("-of");
        cmd.add("default=noprint_wrappers=1:nokey=1");
        cmd.add(path);
        Process process = new ProcessBuilder(cmd).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line.trim());
        }
        return out.toString();
    }

    private static double probeDuration(String path) throws IOException {
        try {
            return Double.parseDouble(probe(path, "-show_entries", "format=duration"));
        } catch (NumberFormatException e) {
            throw new IOException("no duration: " + path);
        }
    }

    private static boolean hasAudio(String path) throws IOException {
        return probe(path, "-select_streams", "a", "-show_entries", "stream=index").length() > 0;
    }
}
