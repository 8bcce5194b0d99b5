// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a group member (for createGroup).
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private String user;

    public TIMGroupMemberInfo() {
    }

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
