// Stand-in for the Tencent IM SDK (com.tencent.imsdk.ext.group): one request to join a group. A copy (it travels in
// Intents) still works: accept/refuse act on the stored request with the same group, user and time.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;

import java.io.Serializable;

public class TIMGroupPendencyItem implements Serializable {
    private final String groupId, fromUser, requestMsg;
    private final long addTime;
    private TIMGroupPendencyHandledStatus handledStatus = TIMGroupPendencyHandledStatus.NOT_HANDLED;

    public TIMGroupPendencyItem(String groupId, String fromUser, String requestMsg, long addTime) {
        this.groupId = groupId;
        this.fromUser = fromUser;
        this.requestMsg = requestMsg;
        this.addTime = addTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getToUser() {
        return "";
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    /** Seconds. */
    public long getAddTime() {
        return addTime;
    }

    public TIMGroupPendencyHandledStatus getHandledStatus() {
        return handledStatus;
    }

    public void setHandledStatus(TIMGroupPendencyHandledStatus status) {
        handledStatus = status;
    }

    public boolean sameRequest(TIMGroupPendencyItem o) {
        return groupId.equals(o.groupId) && fromUser.equals(o.fromUser) && addTime == o.addTime;
    }

    public void accept(String msg, TIMCallBack cb) {
        TIMGroupManager.getInstance().handlePendency(this, true, cb);
    }

    public void refuse(String msg, TIMCallBack cb) {
        TIMGroupManager.getInstance().handlePendency(this, false, cb);
    }
}
