/*
 * A serializable record of one studio video: fields held through plain getters and setters, plus
 * the public mIsFromNet flag. No setter checks its input, so any field can hold null. Fields that
 * are never set keep Java defaults: null strings, 0 for isShared and 0f for speed.
 */
package com.sysato.videoeditor.model;

import java.io.Serializable;

/** One video of the user's studio, as ShareDataUtils keeps it. */
public class ShareVideoModel implements Serializable {

    /**
     * Kept at 1 so that serialized copies still read back after compatible changes; changing it
     * makes Java serialization reject copies written earlier with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /** 1 when the video is known to the server. */
    public int mIsFromNet;

    private String id;
    private String fileName;
    private String filePath;
    private String coverPath;
    private String create_at;
    private String date;
    /**
     * An int, not a boolean, so any value can be stored; nothing here limits it to 0 or 1.
     */
    private int isShared;
    private String key;
    private String theme;
    /**
     * Reads 0f until setSpeed is called, since nothing here gives it a default.
     */
    private float speed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIsShared() {
        return isShared;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
