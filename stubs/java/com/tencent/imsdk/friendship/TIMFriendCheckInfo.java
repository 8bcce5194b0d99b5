// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): which users to check, one-way (1) or both ways (2).
package com.tencent.imsdk.friendship;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendCheckInfo {
    private List<String> users = new ArrayList<>();
    private int checkType = 2;

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users == null ? new ArrayList<String>() : users;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }
}
