// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a user's profile (a snapshot).
package com.tencent.imsdk;

public class TIMUserProfile {
    String identifier, nickName = "", faceUrl = "", location = "";
    int gender;

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** 0 unknown, 1 male, 2 female. */
    public int getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }
}
