// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a message. Each account keeps its own copy;
// customInt/customStr are local to that copy, as in the SDK.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    String sender = "", owner;
    long time, seq;
    boolean sent;
    TIMConversation conversation;
    private int customInt;
    private String customStr = "";

    /** 0 when added; 1 for null or once sent. */
    public int addElement(TIMElem elem) {
        if (elem == null || sent) return 1;
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    /** Seconds. */
    public long timestamp() {
        return time;
    }

    public boolean isSelf() {
        return owner != null && owner.equals(sender);
    }

    public String getMsgId() {
        return String.valueOf(seq);
    }

    public long getSeq() {
        return seq;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public int getCustomInt() {
        return customInt;
    }

    public boolean setCustomInt(int value) {
        customInt = value;
        return true;
    }

    public String getCustomStr() {
        return customStr;
    }

    public boolean setCustomStr(String value) {
        customStr = value == null ? "" : value;
        return true;
    }

    /** Deletes this copy from its owner's conversation. */
    public boolean remove() {
        return IMBackend.removeMessage(this);
    }

    TIMMessage copyFor(String account, TIMConversation conv) {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        m.sender = sender;
        m.time = time;
        m.seq = seq;
        m.sent = true;
        m.owner = account;
        m.conversation = conv;
        return m;
    }
}
