/*
 * Stand-in for the camera SDK's recording (the vendor's SDK can't be had here): its parts, the
 * folder they are kept in and the files made from them. Plain fields only, so that it
 * round-trips through Gson.
 */
package com.yixia.camera.model;

import android.os.SystemClock;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Part made by the camera; an imported one is of type 1. */
    public static final int MEDIA_PART_TYPE_RECORD = 0;

    private String mKey;
    private String mOutputDirectory;
    private ArrayList<MediaPart> mediaList = new ArrayList<MediaPart>();

    public MediaThemeObject mThemeObject;

    public MediaObject() {
    }

    public MediaObject(String key, String outputDirectory) {
        mKey = key;
        mOutputDirectory = outputDirectory;
    }

    public static class MediaPart implements Serializable {

        private static final long serialVersionUID = 1L;

        public int index;
        /** The clip of this part. */
        public String mediaPath;
        /** Where an imported source is read from. */
        public String sourcePath;
        public int duration;
        public int startTime;
        public int endTime;
        public transient long recordStartTime;
        public transient boolean recording;
    }

    public String getmKey() {
        return mKey;
    }

    public String getObjectFilePath() {
        return mOutputDirectory + File.separator + mKey + ".obj";
    }

    /** The parts joined into one clip: the theme's input. */
    public String getOutputTempVideoPath() {
        return mOutputDirectory + File.separator + mKey + "_temp.mp4";
    }

    /** The finished video, in a folder of the recording's day beside the recordings' folder. */
    public String getOutputVideoPath() {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(mKey)));
        File videos = new File(new File(mOutputDirectory).getParentFile().getParentFile(), "video");
        return new File(videos, day).getPath() + File.separator + mKey + ".mp4";
    }

    /** The screen itself stops the recording at its limit. */
    public void setMaxDuration(int maxDuration) {
    }

    public List<MediaPart> getMedaParts() {
        if (mediaList == null) {
            mediaList = new ArrayList<MediaPart>();
        }
        return mediaList;
    }

    /** The last part, or null when there is none. */
    public MediaPart getCurrentPart() {
        List<MediaPart> parts = getMedaParts();
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    /** The length of all parts, in ms; a part still recording counts up to now. */
    public int getDuration() {
        int duration = 0;
        for (MediaPart part : getMedaParts()) {
            duration += part.recording ? (int) (SystemClock.uptimeMillis() - part.recordStartTime) : part.duration;
        }
        return duration;
    }

    /** The length of the parts that are kept, in ms. */
    public int getCutDuration() {
        int duration = 0;
        for (MediaPart part : getMedaParts()) {
            if (!part.recording) {
                duration += part.duration;
            }
        }
        return duration;
    }

    public MediaPart buildMediaPart(String sourcePath, int duration, int type) {
        MediaPart part = new MediaPart();
        part.index = getMedaParts().size();
        part.sourcePath = sourcePath;
        part.duration = duration;
        part.mediaPath = mOutputDirectory + File.separator + part.index + ".mp4";
        getMedaParts().add(part);
        return part;
    }

    public void removePart(MediaPart part, boolean deleteFile) {
        if (part == null) {
            return;
        }
        getMedaParts().remove(part);
        if (deleteFile && part.mediaPath != null) {
            new File(part.mediaPath).delete();
        }
    }
}
