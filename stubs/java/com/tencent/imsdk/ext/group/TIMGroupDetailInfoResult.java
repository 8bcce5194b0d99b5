// Stand-in for the Tencent IM SDK (com.tencent.imsdk.ext.group): group details with the query's result code.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    private final int resultCode;

    public TIMGroupDetailInfoResult(TIMGroupDetailInfo i, int resultCode) {
        super(i.groupId, i.groupName, i.groupType, i.faceUrl, i.owner, i.introduction, i.notification, i.memberNum, i.onlineMemberNum, i.createTime);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
