/*
 * Extends the friend-selection entry with a mobile field, so one object can sit in the selection
 * list and still carry a phone number, which is null until set.
 */
package com.elnero.cloud.fragment.bean;

import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;

/**
 * 好友（/api/user/friends/info 的 data 项）：好友选择列表的条目，另带手机号
 */
public class FriendListBean extends FriendSelectedListBean {
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
