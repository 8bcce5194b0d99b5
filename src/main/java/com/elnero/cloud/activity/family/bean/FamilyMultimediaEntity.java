package com.elnero.cloud.activity.family.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A memorial item (article, photo, music, video) of a relative, Gson-filled from result.data[]:
 * {modelId, userId, title, content, userInfo (the adder's name as text), uriKey[], created_at (s), isAdd}.
 * isAdd (0/1): the user's own item is saved and hidden, so it may be attached to a relative.
 * modelType (1-4), viewType (0 = pick row, 1-4) and flag (picked) are set by the client.
 */
public class FamilyMultimediaEntity implements Serializable, Comparable<FamilyMultimediaEntity> {

    private String modelId;
    private String userId;
    private String title;
    private String content;
    private String userInfo;
    private List<String> uriKey;
    private long created_at;
    private int modelType;
    private int viewType;
    private int isAdd;
    private boolean flag;

    public String getModelId() {
        return modelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public List<String> getUriKey() {
        return uriKey;
    }

    public void setUriKey(List<String> uriKey) {
        this.uriKey = uriKey;
    }

    public long getCreated_at() {
        return created_at;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isAdd() {
        return isAdd == 1;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(FamilyMultimediaEntity o) {
        return created_at > o.created_at ? -1 : (created_at < o.created_at ? 1 : 0);
    }
}
