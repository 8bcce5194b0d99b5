// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): one friend request.
package com.tencent.imsdk.friendship;

public class TIMFriendPendencyItem {
    private final String identifier, nickname, addWording, addSource;
    private final long addTime;
    private final int type;

    public TIMFriendPendencyItem(String identifier, String nickname, String addWording, String addSource, long addTime, int type) {
        this.identifier = identifier;
        this.nickname = nickname;
        this.addWording = addWording;
        this.addSource = addSource;
        this.addTime = addTime;
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddWording() {
        return addWording;
    }

    public String getAddSource() {
        return addSource;
    }

    /** Seconds. */
    public long getAddTime() {
        return addTime;
    }

    /** 1 received, 2 sent. */
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TIMFriendPendencyItem{" + identifier + ", " + nickname + ", " + addWording + ", " + addSource + ", type=" + type + "}";
    }
}
