// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the logged-in account's conversation with a
// user or a group, kept in IMBackend.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps this account's conversation in the in-process store behind IMBackend.LOCK, where the real
 * SDK talks to Tencent's servers. sendMessage stores the message there; getMessage, getLastMsg,
 * unread counts and setReadMessage read or update that store. Each callback runs only after the
 * lock is released.
 */
public class TIMConversation {
    final TIMConversationType type;
    final String peer;
    final String owner;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        int code;
        String desc;
        synchronized (IMBackend.LOCK) {
            if (owner == null || !owner.equals(IMBackend.loginUser)) {
                code = 6014;
                desc = "not logged in";
            } else if (msg == null || msg.elems.isEmpty() || msg.sent) {
                code = 6004;
                desc = "invalid message";
            } else {
                code = IMBackend.send(owner, type, peer, msg);
                desc = code == 0 ? null : "not a member of the group";
            }
        }
        if (code == 0) IMBackend.ok(cb, msg);
        else IMBackend.err(cb, code, desc);
    }

    /** Up to count messages older than last (null: the newest), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            List<TIMMessage> all = IMBackend.messages(owner, type, peer);
            for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
                if (last == null || all.get(i).seq < last.seq) out.add(all.get(i));
            }
        }
        IMBackend.ok(cb, out);
    }

    public TIMMessage getLastMsg() {
        synchronized (IMBackend.LOCK) {
            List<TIMMessage> all = IMBackend.messages(owner, type, peer);
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }

    public long getUnreadMessageNum() {
        synchronized (IMBackend.LOCK) {
            return IMBackend.unread(owner, type, peer);
        }
    }

    /** Marks every message up to msg (null: all) as read. */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.markRead(owner, type, peer, msg);
        }
        IMBackend.ok(cb);
    }
}
