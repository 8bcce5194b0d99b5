/*
 * The backend stand-in's friend endpoints: friend lists (read from the IM stand-in's friends and friend groups,
 * so the server's `group` agrees with IM), remarks, follows and fans, people search and recommendations,
 * reports of users and groups, and kinship-link ("传连") requests (agreed links go into the family tree through
 * FamilyRoutes' create/relation). It adds follow counts to every profile and the caller's view (follow, remark,
 * tree) to /api/user/profile.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.tencent.imsdk.IMBackend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

public final class FriendRoutes {

    /** userId -> the ids that user follows, in order. */
    public static final Map<Integer, Set<Integer>> follows = new LinkedHashMap<>();
    /** "owner|friend" -> the owner's remark {mark, mobile, tag, description} on the friend. */
    static final Map<String, JsonObject> marks = new LinkedHashMap<>();
    /** Reports: {userId, reason, reportedUserId | groupId, created_at}. */
    public static final List<JsonObject> reports = new ArrayList<>();

    /** A kinship-link request: from says `to` is his relationName; state 0 pending, 1 agreed. */
    public static class Relation {
        public int from, to, state;
        public String relationName;
        public long created;
    }

    /** Requests still open (pending or agreed, not yet linked). */
    public static final List<Relation> requests = new ArrayList<>();
    /** Links made (create/relation): read by the family tree. */
    public static final List<Relation> relations = new ArrayList<>();

    private FriendRoutes() {
    }

    /** The owner's remark on a friend, or null. */
    public static synchronized String markOf(String owner, String friend) {
        JsonObject m = marks.get(owner + "|" + friend);
        return m == null ? null : m.get("mark").getAsString();
    }

    static void install(BackendServer s) {
        s.profileParts.add((u, o) -> {
            int fans = 0;
            for (Set<Integer> f : follows.values()) if (f.contains(u.userId)) fans++;
            o.addProperty("subscribeNum", following(u.userId).size());
            o.addProperty("followerNum", fans);
        });
        // What the caller sees of a profile (his own too, as his page opened from his own code shows it): whether he
        // follows it, his remark on it, whether it is in his tree.
        BackendServer.Route profile = s.routeOf("/api/user/profile");
        s.route("/api/user/profile", r -> {
            JsonObject out = profile.handle(r);
            BackendServer.User me = s.user(r), u = r.get("userId") == null ? me : byId(s, r.get("userId"));
            JsonObject result = out.getAsJsonObject("result");
            if (me == null || u == null || !result.get("data").isJsonObject()) return out;
            JsonObject o = result.getAsJsonObject("data");
            o.addProperty("ifSubscribe", following(me.userId).contains(u.userId) ? 1 : 0);
            o.add("markInfo", mark(me, u));
            if (!o.has("inFatherFamilyTree")) o.addProperty("inFatherFamilyTree", inFatherTree(me.userId, u.userId));
            if (!o.has("inMotherFamilyTree")) o.addProperty("inMotherFamilyTree", 0);
            return out;
        });

        s.route("/api/user/friends/info", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            JsonArray out = new JsonArray();
            for (Map.Entry<String, String> f : IMBackend.friendsOf(String.valueOf(me.userId)).entrySet()) {
                BackendServer.User u = byId(s, f.getKey());
                if (u == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.userId);
                o.addProperty("group", f.getValue());
                o.addProperty("name", u.name);
                o.addProperty("thumbHeadImg", u.thumbHeadImg);
                o.addProperty("handNum", u.handNum);
                o.addProperty("mobile", u.mobile);
                o.add("markInfo", mark(me, u));
                o.addProperty("inFatherFamilyTree", inFatherTree(me.userId, u.userId));
                o.addProperty("introduction", u.introduction);
                out.add(o);
            }
            return ok(out);
        });

        s.route("/api/user/friends/mark", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            BackendServer.User u = byId(s, r.get("whoId"));
            if (u == null || u.userId == me.userId) return fail("用户不存在");
            JsonObject m = new JsonObject();
            for (String k : new String[]{"mark", "mobile", "tag", "description"}) {
                String v = r.get(k);
                m.addProperty(k, v == null || "null".equals(v) ? "" : v);
            }
            marks.put(me.userId + "|" + u.userId, m);
            return ok("备注成功");
        });

        s.route("/api/user/subscribe", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            BackendServer.User u = byId(s, r.get("followerId"));
            if (u == null) return fail("用户不存在");
            if (u.userId == me.userId) return fail("不能关注自己");
            Set<Integer> mine = following(me.userId);
            if (mine.remove(u.userId)) return ok("已取消关注");
            mine.add(u.userId);
            return ok("关注成功");
        });

        // type 1: whom I follow; 2: who follows me
        s.route("/api/user/followers", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            int type = r.getInt("type", 1);
            List<Integer> ids = new ArrayList<>();
            if (type == 1) ids.addAll(following(me.userId));
            else for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
                if (e.getValue().contains(me.userId)) ids.add(e.getKey());
            }
            Map<String, String> friends = IMBackend.friendsOf(String.valueOf(me.userId));
            JsonArray out = new JsonArray();
            for (int id : ids) {
                BackendServer.User u = s.users.get(id);
                if (u == null) continue;
                JsonObject o = person(u);
                o.addProperty("realName", u.realName);
                o.addProperty("star", u.star);
                JsonObject m = marks.get(me.userId + "|" + u.userId);
                if (m != null && !m.get("mark").getAsString().isEmpty()) o.add("userInfoExtend", m.get("mark"));
                o.addProperty("isFriend", friends.containsKey(String.valueOf(id)) ? 1 : 0);
                out.add(o);
            }
            return ok(out);
        });

        // Recommended people: accounts that are not yet friends, those born in the user's city first.
        s.route("/api/user/nearby/friends", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            Map<String, String> friends = IMBackend.friendsOf(String.valueOf(me.userId));
            List<BackendServer.User> near = new ArrayList<>(), far = new ArrayList<>();
            for (BackendServer.User u : s.users.values()) {
                if (u.userId == me.userId || friends.containsKey(String.valueOf(u.userId))) continue;
                (u.birthPlaceCityId == me.birthPlaceCityId ? near : far).add(0, u);
            }
            near.addAll(far);
            JsonArray out = new JsonArray();
            for (BackendServer.User u : near.subList(0, Math.min(20, near.size()))) out.add(person(u));
            return ok(out);
        });

        // type 1: exact (handNum, mobile or nickname); type 2: fuzzy (name part, sex, age "a,b", birthplace)
        s.route("/api/user/search/friends", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            String name = r.get("name");
            int type = r.getInt("type", 1);
            if (type == 1 && (name == null || name.isEmpty())) return fail("请输入查找内容");
            int sex = r.getInt("sex", -1), start = Math.max(1, r.getInt("start", 1)), count = r.getInt("count", 20);
            int[] age = ageRange(r.get("age"));
            Map<String, String> friends = IMBackend.friendsOf(String.valueOf(me.userId));
            List<BackendServer.User> found = new ArrayList<>();
            for (BackendServer.User u : s.users.values()) {
                boolean hit;
                if (type == 1) {
                    hit = name.equals(u.handNum) || name.equals(u.mobile) || name.equals(u.name);
                } else {
                    int years = age(u.birthday);
                    hit = (name == null || name.isEmpty() || u.name.contains(name))
                            && (sex != 1 && sex != 2 || u.sex == sex)
                            && (age == null || years >= age[0] && years < age[1])
                            && placeMatches(r, "birthPlaceProvinceId", u.birthPlaceProvinceId)
                            && placeMatches(r, "birthPlaceCityId", u.birthPlaceCityId)
                            && placeMatches(r, "birthPlaceCountryId", u.birthPlaceCountryId);
                }
                if (hit) found.add(u);
            }
            JsonArray out = new JsonArray();
            for (int i = (start - 1) * count; i < found.size() && i < start * count; i++) {
                BackendServer.User u = found.get(i);
                JsonObject o = person(u);
                o.addProperty("sex", u.sex);
                o.addProperty("isFriend", friends.containsKey(String.valueOf(u.userId)) ? 1 : 0);
                out.add(o);
            }
            return ok(out);
        });

        s.route("/api/user/report", r -> report(s, r, "reportedUserId", byId(s, r.get("reportedUserId")) != null));
        s.route("/api/im/group/report", r -> report(s, r, "groupId", IMBackend.hasGroup(r.get("groupId"))));

        // POST {relationUserId, relationName}: apply; GET: the requests others sent me
        s.route("/api/user/apply/relation", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            if (r.get("relationUserId") == null) {
                JsonArray out = new JsonArray();
                for (Relation q : requests) {
                    BackendServer.User u = s.users.get(q.from);
                    if (q.to != me.userId || q.state != 0 || u == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", q.from);
                    o.addProperty("relationName", q.relationName);
                    o.addProperty("created_at", q.created);
                    JsonObject info = new JsonObject();
                    info.addProperty("name", u.name);
                    info.addProperty("thumbHeadImg", u.thumbHeadImg);
                    info.addProperty("sex", u.sex);
                    o.add("relationUserInfo", info);
                    out.add(o);
                }
                return ok(out);
            }
            BackendServer.User u = byId(s, r.get("relationUserId"));
            String name = r.get("relationName");
            if (u == null || u.userId == me.userId) return fail("用户不存在");
            if (name == null || name.isEmpty()) return fail("请选择你们的关系");
            for (Relation q : requests) {
                if (q.from == me.userId && q.to == u.userId) return fail("已发送过传连申请，请等待对方处理");
            }
            for (Relation q : relations) {
                if (q.from == me.userId && q.to == u.userId || q.from == u.userId && q.to == me.userId) {
                    return fail("你们已经传连");
                }
            }
            Relation q = new Relation();
            q.from = me.userId;
            q.to = u.userId;
            q.relationName = name;
            q.created = System.currentTimeMillis() / 1000;
            requests.add(q);
            return ok("申请已发送");
        });

        // agree 0: refuse (the request goes); 1: agree (create/relation then links)
        s.route("/api/user/handle/relation", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            Relation q = request(r.getInt("relationUserId", 0), me.userId);
            if (q == null) return fail("该申请不存在或已处理");
            if (r.getInt("agree", 0) == 1) q.state = 1;
            else requests.remove(q);
            return ok("操作成功");
        });

        // A kinship link the other agreed to: the applicant's consent authorises it, so the family tree's
        // create/relation runs as the applicant; anything else (a relative added by hand) is the tree's own.
        BackendServer.Route createInTree = s.routeOf("/api/user/create/relation");
        s.route("/api/user/create/relation", r -> {
            BackendServer.User me = s.user(r);
            if (me == null) return fail("登录已失效");
            Relation q = request(r.getInt("userId", 0), me.userId);
            if (q == null) return createInTree.handle(r);
            if (q.state != 1) return fail("请先同意该传连申请");
            BackendServer.Req asApplicant = new BackendServer.Req();
            asApplicant.params.putAll(r.params);
            asApplicant.params.put("token", s.newToken(s.users.get(q.from)));
            asApplicant.params.put("relationName", q.relationName);
            JsonObject out = createInTree.handle(asApplicant);
            s.tokens.remove(asApplicant.get("token"));
            if (out.getAsJsonObject("result").get("statusCode").getAsInt() == 1) {
                requests.remove(q);
                relations.add(q);
                return ok("传连成功");
            }
            return out;
        });
    }

    private static Relation request(int from, int to) {
        for (Relation q : requests) if (q.from == from && q.to == to) return q;
        return null;
    }

    private static JsonObject report(BackendServer s, BackendServer.Req r, String key, boolean exists) {
        BackendServer.User me = s.user(r);
        if (me == null) return fail("登录已失效");
        String reason = r.get("reason"), target = r.get(key);
        if (reason == null || reason.isEmpty()) return fail("请选择举报原因");
        if (!exists) return fail("举报对象不存在");
        for (JsonObject o : reports) {
            if (o.get("userId").getAsInt() == me.userId && o.has(key) && o.get(key).getAsString().equals(target)) {
                return fail("您已举报过，请等待处理");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", me.userId);
        o.addProperty("reason", reason);
        o.addProperty(key, target);
        o.addProperty("created_at", System.currentTimeMillis() / 1000);
        reports.add(o);
        return ok("举报成功");
    }

    /** Whether other is in me's paternal tree, making no tree nodes for accounts the tree has not met yet. */
    static int inFatherTree(int me, int other) {
        return FamilyRoutes.nodes.containsKey(me) && FamilyRoutes.nodes.containsKey(other) ? FamilyRoutes.inFatherFamilyTree(me, other) : 0;
    }

    private static com.google.gson.JsonElement mark(BackendServer.User me, BackendServer.User u) {
        JsonObject m = marks.get(me.userId + "|" + u.userId);
        return m == null ? JsonNull.INSTANCE : m.deepCopy();
    }

    private static JsonObject person(BackendServer.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("name", u.name);
        o.addProperty("handNum", u.handNum);
        o.addProperty("thumbHeadImg", u.thumbHeadImg);
        return o;
    }

    static Set<Integer> following(int userId) {
        Set<Integer> set = follows.get(userId);
        if (set == null) follows.put(userId, set = new LinkedHashSet<>());
        return set;
    }

    static BackendServer.User byId(BackendServer s, String id) {
        try {
            return s.users.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "a,b" -> {a, b}; anything else ("-1", "不限") means any age. */
    private static int[] ageRange(String age) {
        if (age == null || !age.matches("\\d+,\\d+")) return null;
        String[] p = age.split(",");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
    }

    /** Whole years since a birthday in seconds; -1 when unknown. */
    private static int age(long birthday) {
        if (birthday <= 0) return -1;
        Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
        born.setTimeInMillis(birthday * 1000);
        int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) years--;
        return years;
    }

    private static boolean placeMatches(BackendServer.Req r, String key, int value) {
        int want = r.getInt(key, -1);
        return want <= 0 || want == value;
    }
}
