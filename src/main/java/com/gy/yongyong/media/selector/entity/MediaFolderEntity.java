package com.gy.yongyong.media.selector.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the media store: its name and directory, the cover (first) item, how many items it
 * holds and the items themselves. The list starts empty, so the scanner can add to it at once.
 */
public class MediaFolderEntity implements Serializable {
    private String name;
    private String path;
    private String firstPath;
    private int imageNum;
    private List<MediaEntity> imageList = new ArrayList<>();
    private boolean isChecked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public List<MediaEntity> getImageList() {
        return imageList;
    }

    public void setImageList(List<MediaEntity> imageList) {
        this.imageList = imageList;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
