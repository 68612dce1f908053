/*
 * Stand-in for the camera SDK's FFmpeg calls (the vendor's SDK can't be had here): each hands on
 * to Debian's ffmpeg. Every clip it makes is a 480x480 H.264/AAC mp4, so that parts join without
 * another encode.
 */
package com.yixia.camera;

import android.util.Log;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FFMpegUtils {

    private static final String TAG = "FFMpegUtils";

    /** The side of every clip, in pixels. */
    public static final int SIZE = 480;

    static final List<String> ENCODE = Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
            "-r", "30", "-c:a", "aac", "-ar", "44100", "-ac", "2");

    /** Runs ffmpeg with the arguments; true when it succeeded. */
    static boolean run(List<String> args) {
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(args);
        return exec(cmd) != null;
    }

    /** Runs the command; what it printed, or null when it failed. */
    private static String exec(List<String> cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            StringBuilder out = new StringBuilder();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.append(new String(buffer, 0, n));
            }
            if (process.waitFor() != 0) {
                Log.e(TAG, cmd + " failed: " + out);
                return null;
            }
            return out.toString();
        } catch (IOException e) {
            Log.e(TAG, cmd + " failed", e);
            return null;
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static boolean hasSound(String path) {
        String out = exec(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                "stream=index", "-of", "csv=p=0", path));
        return out != null && out.trim().length() > 0;
    }

    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /**
     * Cuts startMs..endMs out of the part's source into the part's clip: the square of side crop
     * (in video pixels) that the view scrolled to, the offset given in view pixels of a square
     * displayWidth wide, along the video's long side.
     */
    public static boolean importVideo(MediaObject.MediaPart part, int displayWidth, int cropWidth, int cropHeight,
            int scrollOffset, int zero, int startMs, int endMs, boolean transcode) {
        int offset = displayWidth > 0 ? scrollOffset * Math.min(cropWidth, cropHeight) / displayWidth : 0;
        String crop = String.format(Locale.US,
                "crop=%d:%d:if(gt(iw\\,ih)\\,%d\\,0):if(gt(iw\\,ih)\\,0\\,%d),scale=%d:%d,setsar=1", cropWidth, cropHeight,
                offset, offset, SIZE, SIZE);
        boolean sound = hasSound(part.sourcePath);
        List<String> args = new ArrayList<String>(Arrays.asList("-ss", seconds(startMs), "-to", seconds(endMs), "-i",
                part.sourcePath));
        if (!sound) {
            // a silent track, so that the parts join with the recorded ones
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-shortest"));
        }
        args.addAll(Arrays.asList("-vf", crop, "-map", "0:v:0", "-map", sound ? "0:a:0" : "1:a"));
        args.addAll(ENCODE);
        args.add(part.mediaPath);
        new File(part.mediaPath).getParentFile().mkdirs();
        if (!run(args)) {
            return false;
        }
        part.duration = endMs - startMs;
        return true;
    }

    /** Joins the media object's parts, in order, into outPath. */
    public static boolean videoTranscoding(MediaObject mediaObject, String outPath, int width, boolean transcode) {
        List<MediaObject.MediaPart> parts = mediaObject.getMedaParts();
        if (parts.isEmpty()) {
            return false;
        }
        File list = new File(outPath + ".txt");
        try {
            FileWriter writer = new FileWriter(list);
            for (MediaObject.MediaPart part : parts) {
                writer.write("file '" + part.mediaPath.replace("'", "'\\''") + "'\n");
            }
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "can't write " + list, e);
            return false;
        }
        boolean ok = run(Arrays.asList("-f", "concat", "-safe", "0", "-i", list.getPath(), "-c", "copy", outPath));
        list.delete();
        return ok;
    }
}
