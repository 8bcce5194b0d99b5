// Stand-in for the Tencent IM SDK (com.tencent.imsdk.ext.group): group details with the query's result code.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    private final int resultCode;

    public TIMGroupDetailInfoResult(TIMGroupDetailInfo info, int resultCode) {
        super(info.groupId, info.groupName, info.groupType, info.faceUrl, info.owner, info.introduction, info.notification, info.memberNum, info.onlineMemberNum, info.createTime);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
