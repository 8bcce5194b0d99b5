/*
 * Serializable value for one local audio file, so a whole bean can be put into an Intent or
 * Bundle. musicSelect is changed in place by the list that shows it.
 */
package com.elnero.cloud.activity.music.bean;

import java.io.Serializable;

/**
 * 本地音乐：名称、路径、大小（字节）、是否选中
 */
public class MusicBean implements Serializable {

    private String musicName;
    private String musicPath;
    /**
     * Size in bytes; MusicScanAdapter hides it when it is not above 0.
     */
    private long musicSize;
    private boolean musicSelect;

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

    public long getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(long musicSize) {
        this.musicSize = musicSize;
    }

    public boolean isMusicSelect() {
        return musicSelect;
    }

    public void setMusicSelect(boolean musicSelect) {
        this.musicSelect = musicSelect;
    }
}
