// Stand-in for the Tencent IM SDK (com.tencent.imsdk): groups, members and join requests, kept in
// IMBackend. "Public" groups take requests that the owner handles; "Private" ones take none.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyHandledStatus;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final int NOT_LOGGED_IN = 6014, BAD_PARAM = 10004, NO_RIGHT = 10007, NO_GROUP = 10010,
            ALREADY_MEMBER = 10013, ID_USED = 10021, TOO_MANY = 10038;
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();
    private static int nextId;

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public static class CreateGroupParam {
        final String type, name;
        String groupId, introduction = "", faceUrl = "";
        List<TIMGroupMemberInfo> members = new ArrayList<>();

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public CreateGroupParam setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public CreateGroupParam setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members == null ? new ArrayList<TIMGroupMemberInfo>() : members;
            return this;
        }

        public CreateGroupParam setIntroduction(String introduction) {
            this.introduction = introduction;
            return this;
        }

        public CreateGroupParam setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
            return this;
        }
    }

    public static class ModifyGroupInfoParam {
        final String groupId;
        String groupName, introduction, notification, faceUrl;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public ModifyGroupInfoParam setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public ModifyGroupInfoParam setIntroduction(String introduction) {
            this.introduction = introduction;
            return this;
        }

        public ModifyGroupInfoParam setNotification(String notification) {
            this.notification = notification;
            return this;
        }

        public ModifyGroupInfoParam setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
            return this;
        }
    }

    private static TIMGroupDetailInfo detail(IMBackend.Group g) {
        // The online count here is 1 or 0, depending only on whether the account logged in to this
        // process is a member; the Tencent SDK reports the server's count of online members.
        long online = IMBackend.loginUser != null && g.members.contains(IMBackend.loginUser) ? 1 : 0;
        return new TIMGroupDetailInfo(g.id, g.name, g.type, g.faceUrl, g.owner, g.intro, g.notification, g.members.size(), online, g.createTime);
    }

    /** Name up to 30 bytes (10004); "Public" up to 2000 members, others 200 (10038). */
    public void createGroup(CreateGroupParam p, TIMValueCallBack<String> cb) {
        String id;
        synchronized (IMBackend.LOCK) {
            String me = IMBackend.loginUser;
            if (me == null) {
                IMBackend.err(cb, NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (p.name == null || p.name.isEmpty() || p.name.getBytes(StandardCharsets.UTF_8).length > 30) {
                IMBackend.err(cb, BAD_PARAM, "group name too long or empty");
                return;
            }
            id = p.groupId;
            if (id == null || id.isEmpty()) {
                do id = "@TGS#" + (++nextId); while (IMBackend.groups.containsKey(id));
            } else if (IMBackend.groups.containsKey(id)) {
                IMBackend.err(cb, ID_USED, "group id used");
                return;
            }
            IMBackend.Group g = new IMBackend.Group();
            g.id = id;
            g.name = p.name;
            g.type = p.type;
            g.owner = me;
            g.intro = p.introduction == null ? "" : p.introduction;
            g.faceUrl = p.faceUrl == null ? "" : p.faceUrl;
            g.createTime = System.currentTimeMillis() / 1000;
            g.members.add(me);
            for (TIMGroupMemberInfo m : p.members) if (m.getUser() != null) g.members.add(m.getUser());
            if (g.members.size() > ("Public".equals(p.type) ? 2000 : 200)) {
                IMBackend.err(cb, TOO_MANY, "too many members");
                return;
            }
            for (String m : g.members) IMBackend.acc(m);
            IMBackend.groups.put(id, g);
        }
        IMBackend.ok(cb, id);
    }

    /** Groups the logged-in account belongs to. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        List<TIMGroupBaseInfo> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            String me = IMBackend.loginUser;
            if (me == null) {
                IMBackend.err(cb, NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (IMBackend.Group g : IMBackend.groups.values()) {
                if (g.members.contains(me)) out.add(new TIMGroupBaseInfo(g.id, g.name, g.type, g.faceUrl));
            }
        }
        IMBackend.ok(cb, out);
    }

    /** An unknown group gives an empty entry with result code 10010. */
    public void getGroupInfo(List<String> ids, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        List<TIMGroupDetailInfoResult> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            for (String id : ids) {
                IMBackend.Group g = IMBackend.groups.get(id);
                out.add(g != null ? new TIMGroupDetailInfoResult(detail(g), 0)
                        : new TIMGroupDetailInfoResult(new TIMGroupDetailInfo(id, "", "", "", "", "", "", 0, 0, 0), NO_GROUP));
            }
        }
        IMBackend.ok(cb, out);
    }

    /** Details at once, null for an unknown group. */
    public TIMGroupDetailInfo queryGroupInfo(String id) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Group g = IMBackend.groups.get(id);
            return g == null ? null : detail(g);
        }
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            IMBackend.Group g = IMBackend.groups.get(groupId);
            if (g == null) {
                IMBackend.err(cb, NO_GROUP, "no such group");
                return;
            }
            for (String m : g.members) out.add(new TIMGroupMemberInfo(m));
        }
        IMBackend.ok(cb, out);
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            String me = IMBackend.loginUser;
            IMBackend.Group g = IMBackend.groups.get(groupId);
            int code = me == null ? NOT_LOGGED_IN : g == null ? NO_GROUP : g.members.contains(me) ? ALREADY_MEMBER
                    : "Private".equals(g.type) ? NO_RIGHT : 0;
            if (code != 0) {
                IMBackend.err(cb, code, "cannot apply to join");
                return;
            }
            if ("Public".equals(g.type)) {
                for (TIMGroupPendencyItem i : g.pendencies) {
                    if (i.getFromUser().equals(me) && i.getHandledStatus() == TIMGroupPendencyHandledStatus.NOT_HANDLED) {
                        i.setHandledStatus(TIMGroupPendencyHandledStatus.HANDLED_BY_OTHER);
                    }
                }
                g.pendencies.add(new TIMGroupPendencyItem(groupId, me, reason == null ? "" : reason, System.currentTimeMillis() / 1000));
            } else {
                g.members.add(me);
            }
        }
        IMBackend.ok(cb);
    }

    /** Join requests to the groups the logged-in account owns, newest first. */
    public void getGroupPendencyList(TIMGroupPendencyGetParam param, TIMValueCallBack<TIMGroupPendencyListGetSucc> cb) {
        // The param's timestamp is ignored, so every call returns the newest requests from the
        // top; in the Tencent SDK it is the start point for pulling the next page.
        List<TIMGroupPendencyItem> out = new ArrayList<>();
        synchronized (IMBackend.LOCK) {
            String me = IMBackend.loginUser;
            if (me == null) {
                IMBackend.err(cb, NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (IMBackend.Group g : IMBackend.groups.values()) {
                if (me.equals(g.owner)) out.addAll(g.pendencies);
            }
            java.util.Collections.sort(out, new java.util.Comparator<TIMGroupPendencyItem>() {
                public int compare(TIMGroupPendencyItem a, TIMGroupPendencyItem b) {
                    return Long.compare(b.getAddTime(), a.getAddTime());
                }
            });
            while (param.getNumPerPage() > 0 && out.size() > param.getNumPerPage()) out.remove(out.size() - 1);
        }
        IMBackend.ok(cb, new TIMGroupPendencyListGetSucc(out));
    }

    /** For TIMGroupPendencyItem.accept/refuse: the owner handles a stored request once. */
    public void handlePendency(TIMGroupPendencyItem item, boolean accept, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Group g = IMBackend.groups.get(item.getGroupId());
            TIMGroupPendencyItem stored = null;
            if (g != null) for (TIMGroupPendencyItem i : g.pendencies) if (i.sameRequest(item)) stored = i;
            int code = IMBackend.loginUser == null ? NOT_LOGGED_IN : stored == null ? NO_GROUP
                    : !IMBackend.loginUser.equals(g.owner) ? NO_RIGHT
                    : stored.getHandledStatus() != TIMGroupPendencyHandledStatus.NOT_HANDLED ? 10008 : 0;
            if (code != 0) {
                IMBackend.err(cb, code, "cannot handle request");
                return;
            }
            stored.setHandledStatus(TIMGroupPendencyHandledStatus.HANDLED_BY_SELF);
            item.setHandledStatus(TIMGroupPendencyHandledStatus.HANDLED_BY_SELF);
            if (accept) g.members.add(item.getFromUser());
        }
        IMBackend.ok(cb);
    }

    /** Owner only (10007). */
    public void modifyGroupInfo(ModifyGroupInfoParam p, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Group g = IMBackend.groups.get(p.groupId);
            if (g == null || IMBackend.loginUser == null || !IMBackend.loginUser.equals(g.owner)) {
                IMBackend.err(cb, g == null ? NO_GROUP : NO_RIGHT, "cannot modify group");
                return;
            }
            if (p.groupName != null) g.name = p.groupName;
            if (p.introduction != null) g.intro = p.introduction;
            if (p.notification != null) g.notification = p.notification;
            if (p.faceUrl != null) g.faceUrl = p.faceUrl;
        }
        IMBackend.ok(cb);
    }

    /** The owner hands the group to another member. */
    public void modifyGroupOwner(String groupId, String newOwner, TIMCallBack cb) {
        synchronized (IMBackend.LOCK) {
            IMBackend.Group g = IMBackend.groups.get(groupId);
            if (g == null || IMBackend.loginUser == null || !IMBackend.loginUser.equals(g.owner) || !g.members.contains(newOwner)) {
                IMBackend.err(cb, g == null ? NO_GROUP : NO_RIGHT, "cannot change owner");
                return;
            }
            g.owner = newOwner;
        }
        IMBackend.ok(cb);
    }
}
