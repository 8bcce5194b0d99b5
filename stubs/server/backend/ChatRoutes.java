/*
 * The backend stand-in's chat and group endpoints: the friend list (mirroring the IM service's friends and
 * friend groups, as the real backend does), IM group ids, group search and owner change, and the system
 * notices it pushes through IM from the "admin" account.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.imsdk.IMBackend;

import java.util.HashMap;
import java.util.Map;

final class ChatRoutes {
    /** Per user: the last group number handed out by /api/current/group. */
    private static final Map<Integer, Integer> groupNumbers = new HashMap<>();

    private ChatRoutes() {
    }

    static void install(final BackendServer s) {
        // The caller's friends: {userId, name, handNum, mobile, thumbHeadImg, group, markInfo{mark}, ...}
        s.route("/api/user/friends/info", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return BackendServer.fail("登录已失效");
            JsonArray out = new JsonArray();
            for (String[] f : IMBackend.friends(String.valueOf(u.userId))) {
                BackendServer.User o;
                try {
                    o = s.users.get(Integer.parseInt(f[0]));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (o == null) continue;
                JsonObject j = new JsonObject();
                j.addProperty("userId", o.userId);
                j.addProperty("name", o.name);
                j.addProperty("handNum", o.handNum);
                j.addProperty("mobile", o.mobile);
                j.addProperty("thumbHeadImg", o.thumbHeadImg);
                j.addProperty("headImgUrl", o.headImgUrl);
                j.addProperty("introduction", o.introduction);
                j.addProperty("group", f[1]);
                j.addProperty("inFatherFamilyTree", 0);
                JsonObject mark = new JsonObject();
                mark.addProperty("userId", String.valueOf(o.userId));
                mark.addProperty("mark", f[2]);
                j.add("markInfo", mark);
                out.add(j);
            }
            return BackendServer.ok(out);
        });
        // The number of the caller's next IM group (its id is "<handNum>-<number>").
        s.route("/api/current/group", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return BackendServer.fail("登录已失效");
            Integer last = groupNumbers.get(u.userId);
            int n = last == null ? 1 : last + 1;
            while (IMBackend.groupOwner(u.handNum + "-" + n) != null) n++;
            groupNumbers.put(u.userId, n);
            return BackendServer.ok(n);
        });
        // Groups by name (or id): {GroupId, Name, Introduction, FaceUrl, MemberNum}
        s.route("/api/user/search/groups", r -> {
            if (s.user(r) == null) return BackendServer.fail("登录已失效");
            String name = r.get("name");
            if (name == null || name.trim().isEmpty()) return BackendServer.fail("请输入群名称");
            JsonArray out = new JsonArray();
            for (String[] g : IMBackend.findGroups(name.trim())) {
                JsonObject j = new JsonObject();
                j.addProperty("GroupId", g[0]);
                j.addProperty("Name", g[1]);
                j.addProperty("Introduction", g[2]);
                j.addProperty("FaceUrl", g[3]);
                j.addProperty("MemberNum", Integer.parseInt(g[4]));
                out.add(j);
            }
            return BackendServer.ok(out);
        });
        // The owner handed the group over in IM; the backend takes note once IM shows the new owner.
        s.route("/api/user/group/change", r -> {
            if (s.user(r) == null) return BackendServer.fail("登录已失效");
            String owner = IMBackend.groupOwner(r.get("GroupId"));
            if (owner == null) return BackendServer.fail("群组不存在");
            if (!owner.equals(r.get("Owner_Account"))) return BackendServer.fail("转让失败");
            return BackendServer.ok("转让成功");
        });
        // A notice to a user from "admin": custom message, data = msgType, ext = {title, content}.
        s.route("/api/im/sendMsg", r -> {
            if (s.user(r) == null) return BackendServer.fail("登录已失效");
            int to = r.getInt("userId", 0);
            int type = r.getInt("msgType", 0);
            if (!s.users.containsKey(to) || type == 0) return BackendServer.fail("参数错误");
            JsonObject ext = new JsonObject();
            ext.addProperty("title", r.get("title"));
            ext.addProperty("content", r.get("content"));
            IMBackend.sendCustom("admin", String.valueOf(to), false, String.valueOf(type), ext.toString(), r.get("title"));
            return BackendServer.ok("发送成功");
        });
    }
}
