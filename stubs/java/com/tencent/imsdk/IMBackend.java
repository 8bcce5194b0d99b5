// Stand-in for Tencent's IM cloud: the in-memory IM service of the whole process (accounts, profiles,
// friends and friend groups, groups and members, requests, conversations and messages). It outlives
// logins; one account at a time is logged in. Callbacks are posted on the main thread.
// Public entries for the backend stand-in server and tests: addUser, sendText, sendCustom, forceOffline, reset,
// and the server's reads: friends, findGroups, groupOwner.
// friendsOf, hasGroup.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IMBackend {
    /** Every account has this friend group; it matches the server's default `group`. */
    public static final String DEFAULT_FRIEND_GROUP = "朋友";

    static final Object LOCK = new Object();
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final List<TIMMessageListener> listeners = new ArrayList<>();
    static String loginUser;
    static TIMUserConfig userConfig;
    private static long seq;

    private IMBackend() {
    }

    static class Friend {
        String remark = "", addSource = "", addWording = "";
        final Set<String> groups = new LinkedHashSet<>();
    }

    static class FriendRequest {
        String from, wording = "", source = "", remark = "", group = "";
        long time;
    }

    static class Conv {
        final List<TIMMessage> msgs = new ArrayList<>();
        long readSeq;
    }

    static class Account {
        final TIMUserProfile profile = new TIMUserProfile();
        final Map<String, Friend> friends = new LinkedHashMap<>();
        final Set<String> friendGroups = new LinkedHashSet<>();
        /** Requests this account received, oldest first. */
        final List<FriendRequest> requests = new ArrayList<>();
        final Map<String, Conv> convs = new LinkedHashMap<>();

        Account(String id) {
            profile.identifier = id;
            friendGroups.add(DEFAULT_FRIEND_GROUP);
        }
    }

    static class Group {
        String id, name, type, owner, faceUrl = "", intro = "", notification = "";
        final Set<String> members = new LinkedHashSet<>();
        final List<TIMGroupPendencyItem> pendencies = new ArrayList<>();
        long createTime;
    }

    // ---- entries for the backend stand-in and tests ----

    /** Imports an account (the server's registration); a later call updates nick and face. */
    public static void addUser(String userId, String nick, String faceUrl) {
        synchronized (LOCK) {
            Account a = acc(userId);
            if (nick != null) a.profile.nickName = nick;
            if (faceUrl != null) a.profile.faceUrl = faceUrl;
        }
    }

    /** Delivers a text message from an account (or "admin") to a user or a group. */
    public static void sendText(String from, String to, boolean toGroup, String text) {
        TIMTextElem e = new TIMTextElem();
        e.setText(text);
        deliverFrom(from, to, toGroup, e);
    }

    /** Delivers a custom message (data, ext as UTF-8 text) from an account (or "admin") to a user or a group. */
    public static void sendCustom(String from, String to, boolean toGroup, String data, String ext, String desc) {
        deliverFrom(from, to, toGroup, TIMCustomElem.of(data, ext, desc));
    }

    /** Another device logs in with userId: if it is the logged-in account, its session ends and the app's user-status listener hears it. */
    public static void forceOffline(String userId) {
        final TIMUserStatusListener l;
        synchronized (LOCK) {
            if (loginUser == null || !loginUser.equals(userId)) return;
            loginUser = null;
            l = userConfig == null ? null : userConfig.userStatusListener;
        }
        if (l != null) post(new Runnable() {
            public void run() {
                l.onForceOffline();
            }
        });
    }

    /** An account's friends in the order added: id -> its friend group (the server's friend lists read these). */
    public static Map<String, String> friendsOf(String userId) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String[] f : friends(userId)) out.put(f[0], f[1]);
        return out;
    }

    /** Whether an IM group with this id exists. */
    public static boolean hasGroup(String groupId) {
        synchronized (LOCK) {
            return groupId != null && groups.containsKey(groupId);
        }
    }

    /** Forgets every account, group and message (tests); listeners stay. */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            groups.clear();
            loginUser = null;
        }
    }

    /** An account's friends as {id, friend group, remark} (the server's friend list mirrors IM, as the real one does). */
    public static List<String[]> friends(String userId) {
        List<String[]> out = new ArrayList<>();
        synchronized (LOCK) {
            Account a = accounts.get(userId);
            if (a == null) return out;
            for (Map.Entry<String, Friend> e : a.friends.entrySet()) {
                Friend f = e.getValue();
                out.add(new String[]{e.getKey(), f.groups.isEmpty() ? DEFAULT_FRIEND_GROUP : f.groups.iterator().next(), f.remark});
            }
        }
        return out;
    }

    /** Groups whose name contains key or whose id is key, as {id, name, introduction, faceUrl, memberCount}. */
    public static List<String[]> findGroups(String key) {
        List<String[]> out = new ArrayList<>();
        synchronized (LOCK) {
            for (Group g : groups.values()) {
                if (g.id.equals(key) || (g.name != null && g.name.contains(key))) {
                    out.add(new String[]{g.id, g.name, g.intro, g.faceUrl, String.valueOf(g.members.size())});
                }
            }
        }
        return out;
    }

    /** The group's owner, null for an unknown group. */
    public static String groupOwner(String groupId) {
        synchronized (LOCK) {
            Group g = groups.get(groupId);
            return g == null ? null : g.owner;
        }
    }

    private static void deliverFrom(String from, String to, boolean toGroup, TIMElem e) {
        TIMMessage m = new TIMMessage();
        m.addElement(e);
        synchronized (LOCK) {
            acc(from);
            if (toGroup) {
                Group g = groups.get(to);
                if (g == null) return;
                if (!g.members.contains(from)) g.members.add(from);
            }
            send(from, toGroup ? TIMConversationType.Group : TIMConversationType.C2C, to, m);
        }
    }

    // ---- the store (callers hold LOCK) ----

    static Account acc(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            a = new Account(id);
            accounts.put(id, a);
        }
        return a;
    }

    static Account self() {
        return loginUser == null ? null : acc(loginUser);
    }

    static Conv conv(String owner, TIMConversationType type, String peer) {
        Map<String, Conv> convs = acc(owner).convs;
        String key = type + ":" + peer;
        Conv c = convs.get(key);
        if (c == null) {
            c = new Conv();
            convs.put(key, c);
        }
        return c;
    }

    static List<TIMMessage> messages(String owner, TIMConversationType type, String peer) {
        if (owner == null) return new ArrayList<>();
        return conv(owner, type, peer).msgs;
    }

    static long unread(String owner, TIMConversationType type, String peer) {
        if (owner == null) return 0;
        Conv c = conv(owner, type, peer);
        long n = 0;
        for (TIMMessage m : c.msgs) if (m.seq > c.readSeq && !m.isSelf()) n++;
        return n;
    }

    static void markRead(String owner, TIMConversationType type, String peer, TIMMessage upTo) {
        if (owner == null) return;
        Conv c = conv(owner, type, peer);
        if (upTo != null) c.readSeq = Math.max(c.readSeq, upTo.seq);
        else if (!c.msgs.isEmpty()) c.readSeq = c.msgs.get(c.msgs.size() - 1).seq;
    }

    static boolean removeMessage(TIMMessage m) {
        synchronized (LOCK) {
            return m.owner != null && m.conversation != null
                    && messages(m.owner, m.conversation.type, m.conversation.peer).remove(m);
        }
    }

    /** Stores msg as the sender's copy and a copy for each receiver; 0 or an SDK error code. */
    static int send(String from, TIMConversationType type, String to, TIMMessage msg) {
        List<String> receivers = new ArrayList<>();
        if (type == TIMConversationType.Group) {
            Group g = groups.get(to);
            if (g == null) return 10010;
            if (!g.members.contains(from)) return 10007;
            receivers.addAll(g.members);
        } else {
            receivers.add(to);
        }
        msg.sender = from;
        msg.owner = from;
        msg.time = System.currentTimeMillis() / 1000;
        msg.seq = ++seq;
        msg.sent = true;
        msg.conversation = new TIMConversation(from, type, to);
        conv(from, type, to).msgs.add(msg);
        final List<TIMMessage> forLogin = new ArrayList<>();
        for (String r : receivers) {
            if (r.equals(from)) continue;
            String peer = type == TIMConversationType.Group ? to : from;
            TIMMessage copy = msg.copyFor(r, new TIMConversation(r, type, peer));
            conv(r, type, peer).msgs.add(copy);
            if (r.equals(loginUser)) forLogin.add(copy);
        }
        if (!forLogin.isEmpty()) {
            final List<TIMMessageListener> ls = new ArrayList<>(listeners);
            post(new Runnable() {
                public void run() {
                    for (TIMMessageListener l : ls) if (l.onNewMessages(forLogin)) break;
                }
            });
        }
        return 0;
    }

    static TIMUserProfile profile(String id) {
        Account a = accounts.get(id);
        TIMUserProfile p = new TIMUserProfile();
        p.identifier = id;
        if (a != null) {
            p.nickName = a.profile.nickName;
            p.faceUrl = a.profile.faceUrl;
            p.gender = a.profile.gender;
            p.location = a.profile.location;
        }
        return p;
    }

    // ---- main-thread callbacks ----

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void ok(final TIMCallBack cb) {
        if (cb != null) post(new Runnable() {
            public void run() {
                cb.onSuccess();
            }
        });
    }

    public static void err(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) post(new Runnable() {
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    public static <T> void ok(final TIMValueCallBack<T> cb, final T value) {
        if (cb != null) post(new Runnable() {
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    public static void err(final TIMValueCallBack<?> cb, final int code, final String desc) {
        if (cb != null) post(new Runnable() {
            public void run() {
                cb.onError(code, desc);
            }
        });
    }
}
