/*
 * Serializable holder for one image shown in a message view. It stores whether the image is the
 * current user's own, a path string, a selection flag named sel and the IM SDK's TIMImage, and
 * only exposes them through getters and setters.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMImage;

import java.io.Serializable;

public class ImageMessageEntity implements Serializable {

    private boolean self;//是否是自己
    private String path;
    private boolean sel;
    private TIMImage image;//图片

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public TIMImage getImage() {
        return image;
    }

    public void setImage(TIMImage image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // Text form lists all four fields. The path sits inside single quotes, so a null path
        // prints as 'null'. The image uses TIMImage's own toString.
        return "ImageMessageEntity{" +
                "self=" + self +
                ", path='" + path + '\'' +
                ", sel=" + sel +
                ", image=" + image +
                '}';
    }
}
