package com.gy.yongyong.media.selector.entity;

import com.gy.yongyong.media.selector.config.MediaType;

import java.io.Serializable;

/**
 * One picture or video: where it lies, what the crop and the compression made of it, its MIME type,
 * size and duration (ms), and whether it is selected.
 */
public class MediaEntity implements Serializable {
    private String path;
    private String cutPath;
    private String compressPath;
    private String pictureType = "";
    private int width;
    private int height;
    private long duration;
    private boolean isChecked;

    public MediaEntity() {
    }

    public MediaEntity(String path, long duration, String pictureType, int width, int height) {
        this.path = path;
        this.duration = duration;
        // Adapters read the type as a string, so a row without one takes it from the file name.
        this.pictureType = pictureType != null ? pictureType : MediaType.fileToType(path);
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        return "MediaEntity{path='" + path + "', cutPath='" + cutPath + "', compressPath='" + compressPath
                + "', pictureType='" + pictureType + "', width=" + width + ", height=" + height
                + ", duration=" + duration + ", isChecked=" + isChecked + '}';
    }
}
