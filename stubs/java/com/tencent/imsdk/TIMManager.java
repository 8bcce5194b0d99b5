// Stand-in for the Tencent IM SDK (com.tencent.imsdk): session of this process with IMBackend.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Nothing here reaches a server: login state, user config, listeners and conversations are kept in
 * this process's IMBackend, unlike the Tencent SDK, which connects to Tencent's servers.
 */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in cannot check Tencent's signature: an empty one is refused (6206, expired). */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (identifier == null || identifier.isEmpty()) {
            IMBackend.err(cb, 6017, "invalid identifier");
            return;
        }
        if (userSig == null || userSig.isEmpty()) {
            IMBackend.err(cb, 6206, "userSig expired");
            return;
        }
        synchronized (IMBackend.LOCK) {
            IMBackend.acc(identifier);
            IMBackend.loginUser = identifier;
        }
        IMBackend.ok(cb);
    }

    public void logout(TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.loginUser = null;
        }
        IMBackend.ok(cb);
    }

    /** "" when nobody is logged in. */
    public String getLoginUser() {
        synchronized (IMBackend.LOCK) {
            return IMBackend.loginUser == null ? "" : IMBackend.loginUser;
        }
    }

    /** 1 logged in, 3 logged out. */
    public int getLoginStatus() {
        synchronized (IMBackend.LOCK) {
            return IMBackend.loginUser == null ? 3 : 1;
        }
    }

    public void setUserConfig(TIMUserConfig config) {
        synchronized (IMBackend.LOCK) {
            IMBackend.userConfig = config;
        }
    }

    public void addMessageListener(TIMMessageListener l) {
        synchronized (IMBackend.LOCK) {
            if (!IMBackend.listeners.contains(l)) IMBackend.listeners.add(l);
        }
    }

    public void removeMessageListener(TIMMessageListener l) {
        synchronized (IMBackend.LOCK) {
            IMBackend.listeners.remove(l);
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (IMBackend.LOCK) {
            return new TIMConversation(IMBackend.loginUser, type, peer);
        }
    }

    /** The logged-in account's conversations that hold messages. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = IMBackend.self();
            if (a == null) return out;
            for (Map.Entry<String, IMBackend.Conv> e : a.convs.entrySet()) {
                if (e.getValue().msgs.isEmpty()) continue;
                String key = e.getKey();
                int i = key.indexOf(':');
                out.add(new TIMConversation(a.profile.identifier, TIMConversationType.valueOf(key.substring(0, i)), key.substring(i + 1)));
            }
        }
        return out;
    }

    /** Drops the logged-in account's copy of a conversation. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = IMBackend.self();
            return a != null && a.convs.remove(type + ":" + peer) != null;
        }
    }
}
