// Stand-in for the Tencent IM SDK (com.tencent.imsdk.ext.group): which group join requests to list.
package com.tencent.imsdk.ext.group;

public class TIMGroupPendencyGetParam {
    private long timestamp, numPerPage = 10;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setNumPerPage(long numPerPage) {
        this.numPerPage = numPerPage;
    }

    public long getNumPerPage() {
        return numPerPage;
    }
}
