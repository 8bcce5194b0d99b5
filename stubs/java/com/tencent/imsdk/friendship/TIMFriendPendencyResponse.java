// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): a page of friend requests.
package com.tencent.imsdk.friendship;

import java.util.List;

public class TIMFriendPendencyResponse {
    private final List<TIMFriendPendencyItem> items;
    private final long unreadCnt;

    public TIMFriendPendencyResponse(List<TIMFriendPendencyItem> items, long unreadCnt) {
        this.items = items;
        this.unreadCnt = unreadCnt;
    }

    public List<TIMFriendPendencyItem> getItems() {
        return items;
    }

    /** Requests received and not yet answered. */
    public long getUnreadCnt() {
        return unreadCnt;
    }
}
