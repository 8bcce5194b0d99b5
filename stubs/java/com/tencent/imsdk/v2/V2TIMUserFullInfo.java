// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a user's profile.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMUserProfile;

/**
 * Read-only in this stub; the SDK class also has a public constructor and setters such as
 * setNickname.
 */
public class V2TIMUserFullInfo {
    private final TIMUserProfile profile;

    V2TIMUserFullInfo(TIMUserProfile profile) {
        this.profile = profile;
    }

    public String getUserID() {
        return profile.getIdentifier();
    }

    public String getNickName() {
        return profile.getNickName();
    }

    public String getFaceUrl() {
        return profile.getFaceUrl();
    }

    public int getGender() {
        return profile.getGender();
    }
}
