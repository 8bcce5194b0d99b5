// Stand-in for the Tencent IM SDK (com.tencent.imsdk.ext.group): state of a group join request.
package com.tencent.imsdk.ext.group;

public enum TIMGroupPendencyHandledStatus {
    NOT_HANDLED, HANDLED_BY_OTHER, HANDLED_BY_SELF
}
