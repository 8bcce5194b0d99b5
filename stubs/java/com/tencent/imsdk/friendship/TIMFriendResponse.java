// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): an answer to a friend request.
package com.tencent.imsdk.friendship;

public class TIMFriendResponse {
    /** Agree: the requester adds this account. */
    public static final int TIM_FRIEND_RESPONSE_AGREE = 0;
    /** Agree and add the requester back. */
    public static final int TIM_FRIEND_RESPONSE_AGREE_AND_ADD = 1;
    public static final int TIM_FRIEND_RESPONSE_REJECT = 2;
    private String identifier, remark = "";
    private int responseType;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? "" : remark;
    }
}
