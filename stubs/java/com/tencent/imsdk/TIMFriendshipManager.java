// Stand-in for the Tencent IM SDK (com.tencent.imsdk): profiles, friends, friend groups and friend
// requests of the logged-in account, kept in IMBackend. As the app's server keeps it, a friend sits in
// one friend group: adding a friend to a group moves it there; new friends go to the request's group
// or "朋友". Accounts need confirmation to be added unless their AllowType says otherwise.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMCheckFriendResult;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendCheckInfo;
import com.tencent.imsdk.friendship.TIMFriendGroup;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    public static final String TIM_PROFILE_TYPE_KEY_NICK = "Tag_Profile_IM_Nick";
    public static final String TIM_PROFILE_TYPE_KEY_FACEURL = "Tag_Profile_IM_Image";
    public static final String TIM_PROFILE_TYPE_KEY_GENDER = "Tag_Profile_IM_Gender";
    public static final String TIM_PROFILE_TYPE_KEY_LOCATION = "Tag_Profile_IM_Location";
    public static final String TIM_PROFILE_TYPE_KEY_ALLOWTYPE = "Tag_Profile_IM_AllowType";
    public static final String TIM_FRIEND_TYPE_KEY_REMARK = "Tag_SNS_IM_Remark";
    private static final int NOT_LOGGED_IN = 6014, NOT_FRIEND = 31704, NO_REQUEST = 30614, GROUP_ERROR = 32214;
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    /** Per account: "AllowType_Type_NeedConfirm" (default), "AllowType_Type_AllowAny" or "AllowType_Type_DenyAny". */
    private static final Map<String, String> allowTypes = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    private static IMBackend.Account self() {
        return IMBackend.self();
    }

    /** The logged-in account, or null after answering cb "not logged in". */
    private static IMBackend.Account self(TIMCallBack cb) {
        IMBackend.Account a = self();
        if (a == null) IMBackend.err(cb, NOT_LOGGED_IN, "not logged in");
        return a;
    }

    private static IMBackend.Account self(TIMValueCallBack<?> cb) {
        IMBackend.Account a = self();
        if (a == null) IMBackend.err(cb, NOT_LOGGED_IN, "not logged in");
        return a;
    }

    private static void befriend(IMBackend.Account a, String other, String remark, String group, String source, String wording) {
        IMBackend.Friend f = a.friends.get(other);
        if (f == null) {
            f = new IMBackend.Friend();
            a.friends.put(other, f);
            f.addSource = source == null ? "" : source;
            f.addWording = wording == null ? "" : wording;
        }
        if (remark != null && !remark.isEmpty()) f.remark = remark;
        if (f.groups.isEmpty() || (group != null && !group.isEmpty())) moveTo(a, f, group);
    }

    private static void moveTo(IMBackend.Account a, IMBackend.Friend f, String group) {
        if (group == null || group.isEmpty()) group = IMBackend.DEFAULT_FRIEND_GROUP;
        a.friendGroups.add(group);
        f.groups.clear();
        f.groups.add(group);
    }

    private static IMBackend.FriendRequest takeRequest(IMBackend.Account to, String from) {
        for (Iterator<IMBackend.FriendRequest> it = to.requests.iterator(); it.hasNext(); ) {
            IMBackend.FriendRequest r = it.next();
            if (r.from.equals(from)) {
                it.remove();
                return r;
            }
        }
        return null;
    }

    public void getPendencyList(TIMFriendPendencyRequest req, TIMValueCallBack<TIMFriendPendencyResponse> cb) {
        List<TIMFriendPendencyItem> items = new ArrayList<>();
        long unread;
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            String me = a.profile.getIdentifier();
            unread = a.requests.size();
            // Only the request's get-type and page size are read in this stub: every call returns
            // the first page, with incoming requests newest first and then outgoing ones. The SDK
            // also takes a sequence number and timestamp from the request to page through the
            // rest.
            if (req.getTimPendencyGetType() != 2) {
                for (IMBackend.FriendRequest r : a.requests) {
                    items.add(0, new TIMFriendPendencyItem(r.from, IMBackend.profile(r.from).getNickName(), r.wording, r.source, r.time, 1));
                }
            }
            if (req.getTimPendencyGetType() != 1) {
                for (IMBackend.Account o : IMBackend.accounts.values()) {
                    for (IMBackend.FriendRequest r : o.requests) {
                        if (r.from.equals(me)) {
                            items.add(new TIMFriendPendencyItem(o.profile.getIdentifier(), o.profile.getNickName(), r.wording, r.source, r.time, 2));
                        }
                    }
                }
            }
            while (req.getNumPerPage() > 0 && items.size() > req.getNumPerPage()) items.remove(items.size() - 1);
        }
        IMBackend.ok(cb, new TIMFriendPendencyResponse(items, unread));
    }

    /** The stored profile, or null for an unknown account. */
    public TIMUserProfile queryUserProfile(String identifier) {
        synchronized (IMBackend.LOCK) {
            // This stub returns the profile of any known account. The SDK answers this call only
            // from its local profile cache, and gives null for a user whose profile has not been
            // fetched yet.
            return IMBackend.accounts.containsKey(identifier) ? IMBackend.profile(identifier) : null;
        }
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        synchronized (IMBackend.LOCK) {
            if (IMBackend.loginUser == null) {
                IMBackend.err(cb, NOT_LOGGED_IN, "not logged in");
                return;
            }
            IMBackend.ok(cb, IMBackend.profile(IMBackend.loginUser));
        }
    }

    /**
     * forceUpdate is ignored in this stub, and each profile is read from IMBackend. The SDK uses
     * the flag to choose between its local cache and the server.
     */
    public void getUsersProfile(List<String> users, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            for (String u : users) out.add(IMBackend.profile(u));
        }
        IMBackend.ok(cb, out);
    }

    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            TIMUserProfile p = a.profile;
            for (Map.Entry<String, Object> e : profile.entrySet()) {
                Object v = e.getValue();
                // Only these five keys take effect in this stub, and any other key is dropped
                // without an error. The SDK also accepts its other standard profile keys and
                // custom profile keys.
                switch (e.getKey()) {
                    case TIM_PROFILE_TYPE_KEY_NICK:
                        p.nickName = String.valueOf(v);
                        break;
                    case TIM_PROFILE_TYPE_KEY_FACEURL:
                        p.faceUrl = String.valueOf(v);
                        break;
                    case TIM_PROFILE_TYPE_KEY_GENDER:
                        p.gender = v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
                        break;
                    case TIM_PROFILE_TYPE_KEY_LOCATION:
                        p.location = String.valueOf(v);
                        break;
                    case TIM_PROFILE_TYPE_KEY_ALLOWTYPE:
                        allowTypes.put(p.identifier, String.valueOf(v));
                        break;
                }
            }
        }
        IMBackend.ok(cb);
    }

    public void checkFriends(TIMFriendCheckInfo info, TIMValueCallBack<List<TIMCheckFriendResult>> cb) {
        List<TIMCheckFriendResult> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            for (String u : info.getUsers()) {
                boolean mine = a.friends.containsKey(u);
                IMBackend.Account o = IMBackend.accounts.get(u);
                boolean theirs = o != null && o.friends.containsKey(a.profile.identifier);
                int type = info.getCheckType() == 1 ? (mine ? 1 : 0) : (mine ? (theirs ? 3 : 1) : (theirs ? 2 : 0));
                out.add(new TIMCheckFriendResult(u, type));
            }
        }
        IMBackend.ok(cb, out);
    }

    /** 0 when added, 30539 when the other account must confirm, 30516 when it takes no requests, 30003 for no such account. */
    public void addFriend(TIMFriendRequest req, TIMValueCallBack<TIMFriendResult> cb) {
        int code;
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            String me = a.profile.identifier, id = req.getIdentifier();
            if (id == null || id.isEmpty() || id.equals(me)) {
                IMBackend.err(cb, 30001, "invalid identifier");
                return;
            }
            if (!IMBackend.accounts.containsKey(id)) {
                IMBackend.ok(cb, new TIMFriendResult(id, 30003, "no such account"));
                return;
            }
            IMBackend.Account o = IMBackend.acc(id);
            String allow = allowTypes.get(id);
            IMBackend.FriendRequest theirs = takeRequest(a, id);
            if (a.friends.containsKey(id) || o.friends.containsKey(me) || theirs != null || "AllowType_Type_AllowAny".equals(allow)) {
                befriend(a, id, req.getRemark(), req.getFriendGroup(), req.getAddSource(), req.getAddWording());
                if (theirs != null) befriend(o, me, theirs.remark, theirs.group, theirs.source, theirs.wording);
                else if (!o.friends.containsKey(me) && "AllowType_Type_AllowAny".equals(allow)) befriend(o, me, null, null, req.getAddSource(), null);
                code = 0;
            } else if ("AllowType_Type_DenyAny".equals(allow)) {
                code = 30516;
            } else {
                takeRequest(o, me);
                IMBackend.FriendRequest r = new IMBackend.FriendRequest();
                r.from = me;
                r.wording = req.getAddWording();
                r.source = req.getAddSource();
                r.remark = req.getRemark();
                r.group = req.getFriendGroup();
                r.time = System.currentTimeMillis() / 1000;
                o.requests.add(r);
                code = 30539;
            }
        }
        IMBackend.ok(cb, new TIMFriendResult(req.getIdentifier(), code, ""));
    }

    public void doResponse(TIMFriendResponse resp, TIMValueCallBack<TIMFriendResult> cb) {
        int code = 0;
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            String id = resp.getIdentifier(), me = a.profile.identifier;
            IMBackend.FriendRequest r = takeRequest(a, id);
            if (r == null) {
                code = NO_REQUEST;
            } else if (resp.getResponseType() != TIMFriendResponse.TIM_FRIEND_RESPONSE_REJECT) {
                befriend(IMBackend.acc(id), me, r.remark, r.group, r.source, r.wording);
                if (resp.getResponseType() == TIMFriendResponse.TIM_FRIEND_RESPONSE_AGREE_AND_ADD) {
                    befriend(a, id, resp.getRemark(), null, r.source, null);
                }
            }
        }
        IMBackend.ok(cb, new TIMFriendResult(resp.getIdentifier(), code, ""));
    }

    /** delType 1: from my list only; 2: both ways. */
    public void deleteFriends(List<String> ids, int delType, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            for (String id : ids) {
                boolean had = a.friends.remove(id) != null;
                IMBackend.Account o = IMBackend.accounts.get(id);
                if (delType == 2 && o != null && o.friends.remove(a.profile.identifier) != null) had = true;
                out.add(new TIMFriendResult(id, had ? 0 : NOT_FRIEND, ""));
            }
        }
        IMBackend.ok(cb, out);
    }

    public void getFriendList(TIMValueCallBack<List<TIMFriend>> cb) {
        List<TIMFriend> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            for (Map.Entry<String, IMBackend.Friend> e : a.friends.entrySet()) {
                out.add(new TIMFriend(IMBackend.profile(e.getKey()), e.getValue().remark, new ArrayList<>(e.getValue().groups)));
            }
        }
        IMBackend.ok(cb, out);
    }

    /** names empty or null: every group. */
    public void getFriendGroups(List<String> names, TIMValueCallBack<List<TIMFriendGroup>> cb) {
        List<TIMFriendGroup> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            for (String g : a.friendGroups) {
                if (names != null && !names.isEmpty() && !names.contains(g)) continue;
                List<String> members = new ArrayList<>();
                for (Map.Entry<String, IMBackend.Friend> e : a.friends.entrySet()) {
                    if (e.getValue().groups.contains(g)) members.add(e.getKey());
                }
                out.add(new TIMFriendGroup(g, members));
            }
        }
        IMBackend.ok(cb, out);
    }

    public void createFriendGroup(List<String> names, List<String> users, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            for (String n : names) {
                if (n == null || n.isEmpty() || a.friendGroups.contains(n)) {
                    IMBackend.err(cb, GROUP_ERROR, "friend group exists or has no name");
                    return;
                }
            }
            a.friendGroups.addAll(names);
            // The users are moved only into the last of the new names, because a friend here sits
            // in one group. The SDK adds the users to every group created by the call.
            if (users != null && !names.isEmpty()) out = move(a, names.get(names.size() - 1), users);
        }
        IMBackend.ok(cb, out);
    }

    public void renameFriendGroup(String oldName, String newName, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self();
            if (a == null || !a.friendGroups.contains(oldName) || newName == null || newName.isEmpty() || a.friendGroups.contains(newName)) {
                IMBackend.err(cb, a == null ? NOT_LOGGED_IN : GROUP_ERROR, "cannot rename friend group");
                return;
            }
            List<String> order = new ArrayList<>(a.friendGroups);
            order.set(order.indexOf(oldName), newName);
            a.friendGroups.clear();
            a.friendGroups.addAll(order);
            for (IMBackend.Friend f : a.friends.values()) {
                if (f.groups.remove(oldName)) f.groups.add(newName);
            }
        }
        IMBackend.ok(cb);
    }

    public void deleteFriendGroup(List<String> names, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            for (String n : names) {
                a.friendGroups.remove(n);
                for (IMBackend.Friend f : a.friends.values()) f.groups.remove(n);
            }
        }
        IMBackend.ok(cb);
    }

    public void addFriendsToFriendGroup(String group, List<String> ids, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> out;
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self();
            if (a == null || group == null || group.isEmpty()) {
                IMBackend.err(cb, a == null ? NOT_LOGGED_IN : GROUP_ERROR, "cannot add to friend group");
                return;
            }
            out = move(a, group, ids);
        }
        IMBackend.ok(cb, out);
    }

    private static List<TIMFriendResult> move(IMBackend.Account a, String group, List<String> ids) {
        List<TIMFriendResult> out = new ArrayList<>();
        for (String id : ids) {
            IMBackend.Friend f = a.friends.get(id);
            if (f != null) moveTo(a, f, group);
            out.add(new TIMFriendResult(id, f == null ? NOT_FRIEND : 0, ""));
        }
        return out;
    }

    public void deleteFriendsFromFriendGroup(String group, List<String> ids, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self(cb);
            if (a == null) return;
            for (String id : ids) {
                IMBackend.Friend f = a.friends.get(id);
                out.add(new TIMFriendResult(id, f != null && f.groups.remove(group) ? 0 : NOT_FRIEND, ""));
            }
        }
        IMBackend.ok(cb, out);
    }

    public void modifyFriend(String id, HashMap<String, Object> values, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self();
            IMBackend.Friend f = a == null ? null : a.friends.get(id);
            if (f == null) {
                IMBackend.err(cb, a == null ? NOT_LOGGED_IN : NOT_FRIEND, "not a friend");
                return;
            }
            if (values.containsKey(TIM_FRIEND_TYPE_KEY_REMARK)) f.remark = String.valueOf(values.get(TIM_FRIEND_TYPE_KEY_REMARK));
        }
        IMBackend.ok(cb);
    }

    /** The friend's remark, "" if none or not a friend (used by the conversation list). */
    public String getFriendRemark(String id) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Account a = self();
            IMBackend.Friend f = a == null ? null : a.friends.get(id);
            return f == null ? "" : f.remark;
        }
    }
}
