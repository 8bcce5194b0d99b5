/*
 * The backend stand-in's IM group endpoints: the ids of new groups, group search and the owner change. (The
 * friend list is FriendRoutes', the notices through IM from "admin" SettingsRoutes'.)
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
    }
}
