// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a user's profile.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMUserProfile;

public class V2TIMUserFullInfo {
    private final TIMUserProfile p;

    V2TIMUserFullInfo(TIMUserProfile p) {
        this.p = p;
    }

    public String getUserID() {
        return p.getIdentifier();
    }

    public String getNickName() {
        return p.getNickName();
    }

    public String getFaceUrl() {
        return p.getFaceUrl();
    }

    public int getGender() {
        return p.getGender();
    }
}
