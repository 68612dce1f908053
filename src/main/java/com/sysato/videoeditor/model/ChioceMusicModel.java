package com.sysato.videoeditor.model;

import java.io.Serializable;

/** One entry of the music list. */
public class ChioceMusicModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String style;
    private String musicName;
    private String musicPath;
    private boolean needDownload;

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }
}
