// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): which friend requests to list.
package com.tencent.imsdk.friendship;

public class TIMFriendPendencyRequest {
    private int timPendencyGetType = 1;
    private long seq, timestamp;
    private int numPerPage = 10;

    /** 1 requests received, 2 requests sent, 3 both. */
    public void setTimPendencyGetType(int type) {
        timPendencyGetType = type;
    }

    public int getTimPendencyGetType() {
        return timPendencyGetType;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setNumPerPage(int numPerPage) {
        this.numPerPage = numPerPage;
    }

    public int getNumPerPage() {
        return numPerPage;
    }
}
