// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): relation with one user.
package com.tencent.imsdk.friendship;

public class TIMCheckFriendResult {
    private final String identifier;
    private final int resultType;

    public TIMCheckFriendResult(String identifier, int resultType) {
        this.identifier = identifier;
        this.resultType = resultType;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** 0 no relation, 1 in my list only, 2 in theirs only, 3 both (one-way checks give 0 or 1). */
    public int getResultType() {
        return resultType;
    }
}
