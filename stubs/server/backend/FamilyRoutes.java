/*
 * The family area of the backend stand-in: family trees (paternal, maternal, pedigree), kinsfolk added by hand,
 * placeholder ancestors, unbinding and deleting nodes, memorial media on nodes, family precepts, family-copy
 * requests and obituaries. Every account is a node of its own (status 0); nodes added by hand get status 2, a
 * father made for a sibling when none exists is a placeholder (status 1). A node knows its father, the child
 * group (which of the father's partners is the other parent) and its partners; trees are built from these links.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Req;
import backend.BackendServer.User;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

public class FamilyRoutes {

    /** A person of a tree. For an account (status 0) the id is its userId and name and sex come from the account. */
    static class Node {
        int id, sex = 1, status = 2, creator, reviser, father, group, partnerOf, copyFlag;
        String name = "", birthday = "0", deathDay = "0", thumbHeadImg = "", headImg = "", usedName = "";
        String birthAddress = "", locationAddress = "", description = "";
        long addTime = now();
        final List<Integer> partners = new ArrayList<>();
        /** Attached memorial media: modelType -> modelIds, oldest first. */
        final Map<Integer, List<Integer>> media = new LinkedHashMap<>();
    }

    static class Precept {
        int id, userId;
        String text;
        long addTime = now();
    }

    /** A request to copy a family: fromUserId asks toUserId; state 0 asked, 1 granted, 2 removed, 3 refused. */
    static class CopyRequest {
        int id, fromUserId, toUserId, state;
        long created = now();
    }

    /** An obituary: state 1 waiting for the reviewer, 2 published, 3 rejected. */
    static class Obituary {
        int id, deathUserId, userId, commitUserId, state = 1;
        String deathDate, life, funeral, funeralAddress, noticeUserIds = "";
        long date = now();
    }

    static final Map<Integer, Node> nodes = new LinkedHashMap<>();
    static final List<Precept> precepts = new ArrayList<>();
    static final Map<Integer, CopyRequest> copyRequests = new LinkedHashMap<>();
    static final Map<Integer, Obituary> obituaries = new LinkedHashMap<>();
    /** Deceased accounts (a published obituary): userId -> death time, epoch seconds. */
    public static final Map<Integer, Long> deathDates = new LinkedHashMap<>();
    private static int nextNodeId = 900001, nextId = 1;
    static BackendServer server;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void install(BackendServer s) {
        server = s;
        s.route("/api/user/father/tree", FamilyRoutes::fatherTree);
        s.route("/api/user/mother/tree", FamilyRoutes::motherTree);
        s.route("/api/user/death", FamilyRoutes::saveDeath);
        s.route("/api/user/create/relation", FamilyRoutes::createRelation);
        s.route("/api/death/profile", FamilyRoutes::deathProfile);
        s.route("/api/user/update/tree/node", FamilyRoutes::fillPlaceholder);
        s.route("/api/user/unbind/relation", FamilyRoutes::unbind);
        s.route("/api/user/remove/tree/node", FamilyRoutes::removeNode);
        s.route("/api/user/tree/node/model", FamilyRoutes::nodeMedia);
        s.route("/api/user/intro", FamilyRoutes::addPrecept);
        s.route("/api/user/father/intro", FamilyRoutes::precepts);
        s.route("/api/user/family/application", FamilyRoutes::copyApplication);
        s.route("/api/user/handle/family/application", FamilyRoutes::handleCopy);
        s.route("/api/user/remove/application", FamilyRoutes::removeCopy);
        s.route("/api/user/copy/family", FamilyRoutes::copyFamily);
        s.route("/api/user/announce/death", FamilyRoutes::announceDeath);
        s.route("/api/user/announce", FamilyRoutes::reviewObituary);
        // Another account's profile (type=1&userId) also tells whether it is deceased; the caller's own is as before.
        final BackendServer.Route own = s.routeOf("/api/user/profile");
        s.route("/api/user/profile", r -> {
            if (r.get("userId") == null || s.user(r) == null) return own.handle(r);
            User u = s.users.get(r.getInt("userId", 0));
            if (u == null) return fail("用户不存在");
            JsonObject o = s.profile(u);
            addProfileFields(o, u.userId);
            return ok(o);
        });
    }

    /** Family fields of an account's profile: status (2 = deceased) and deathDate (s). */
    public static void addProfileFields(JsonObject o, int userId) {
        Long death = deathDates.get(userId);
        o.addProperty("status", death == null ? 0 : 2);
        o.addProperty("deathDate", death == null ? 0 : death);
    }

    // ---- the tree store ----

    /** The node of an account (made on first use) or of a person added by hand; null if none. */
    static Node node(int id) {
        Node n = nodes.get(id);
        if (n == null && server.users.containsKey(id)) {
            n = new Node();
            n.id = id;
            n.status = 0;
            n.creator = id;
            nodes.put(id, n);
        }
        return n;
    }

    static Node node(String id) {
        try {
            return node(Integer.parseInt(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    static String name(Node n) {
        User u = n.status == 0 ? server.users.get(n.id) : null;
        if (u == null) return n.name;
        return u.realName != null && !u.realName.isEmpty() ? u.realName : u.name;
    }

    static int sex(Node n) {
        User u = n.status == 0 ? server.users.get(n.id) : null;
        return u == null ? n.sex : u.sex;
    }

    static int status(Node n) {
        return n.status == 0 && deathDates.containsKey(n.id) ? 2 : n.status;
    }

    /** The top of the paternal line above n. */
    static Node root(Node n) {
        for (int i = 0; i < 200 && n.father != 0 && nodes.containsKey(n.father); i++) n = nodes.get(n.father);
        return n;
    }

    /** The direct line from the root down to n. */
    static List<Node> line(Node n) {
        List<Node> up = new ArrayList<>();
        for (int i = 0; i < 200 && n != null; i++) {
            up.add(0, n);
            n = n.father == 0 ? null : nodes.get(n.father);
        }
        return up;
    }

    /** Children of n with its partner number group (the last group also takes any beyond it). */
    static List<Node> children(Node n, int group, int groups) {
        List<Node> out = new ArrayList<>();
        for (Node c : nodes.values()) {
            if (c.father == n.id && (c.group == group || (group == groups - 1 && c.group > group))) out.add(c);
        }
        return out;
    }

    static List<Node> children(Node n) {
        List<Node> out = new ArrayList<>();
        for (Node c : nodes.values()) if (c.father == n.id) out.add(c);
        return out;
    }

    /** Everyone in the tree under root (members, partners, and so on down). */
    static Set<Node> members(Node root) {
        Set<Node> out = new LinkedHashSet<>();
        List<Node> todo = new ArrayList<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Node n = todo.remove(0);
            if (!out.add(n)) continue;
            for (int p : n.partners) if (nodes.containsKey(p)) out.add(nodes.get(p));
            todo.addAll(children(n));
        }
        return out;
    }

    /** Whether node id belongs to the caller's paternal tree (or is one of its partners' lines' members). */
    static boolean inTree(Node me, Node n) {
        return n != null && members(root(me)).contains(n);
    }

    static JsonObject brief(Node n) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", String.valueOf(n.id));
        o.addProperty("userName", name(n));
        o.addProperty("status", status(n));
        o.addProperty("sex", sex(n));
        User u = n.status == 0 ? server.users.get(n.id) : null;
        o.addProperty("birthday", u != null ? String.valueOf(u.birthday) : String.valueOf(seconds(n.birthday)));
        o.addProperty("copyFlag", n.copyFlag);
        o.addProperty("addTime", n.addTime);
        return o;
    }

    /** A node with its partners and its children by partner, as the tree view and TreeBean read them. */
    static JsonObject tree(Node n, int depth) {
        JsonObject o = brief(n);
        JsonArray partners = new JsonArray(), groups = new JsonArray();
        Node husband = n.partnerOf == 0 ? null : nodes.get(n.partnerOf);
        if (husband != null) {
            // a wife shown in her own line: her husband and their children
            partners.add(brief(husband));
            int k = husband.partners.indexOf(n.id);
            JsonArray g = new JsonArray();
            if (depth < 60) for (Node c : children(husband, k, husband.partners.size())) g.add(tree(c, depth + 1));
            groups.add(g);
        } else {
            for (int p : n.partners) if (nodes.containsKey(p)) partners.add(brief(nodes.get(p)));
            int count = Math.max(1, n.partners.size());
            for (int k = 0; k < count; k++) {
                JsonArray g = new JsonArray();
                if (depth < 60) for (Node c : children(n, k, count)) g.add(tree(c, depth + 1));
                groups.add(g);
            }
        }
        o.add("partners", partners);
        o.add("partnerPublicChildren", groups);
        return o;
    }

    static JsonObject treeReply(Node root, List<Node> line) {
        JsonObject reply = ok(tree(root, 0));
        JsonArray ancestors = new JsonArray();
        for (Node n : line) ancestors.add(String.valueOf(n.id));
        reply.getAsJsonObject("result").add("ancestors", ancestors);
        return reply;
    }

    /** "yyyy.MM.dd" (parts may be 0) -> epoch seconds, 0 if unknown. */
    static long seconds(String date) {
        try {
            String[] p = date.split("\\.");
            int y = Integer.parseInt(p[0]);
            if (y <= 0) return 0;
            int m = p.length > 1 ? Math.max(1, Integer.parseInt(p[1])) : 1;
            int d = p.length > 2 ? Math.max(1, Integer.parseInt(p[2])) : 1;
            return java.time.LocalDate.of(y, m, d).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- trees ----

    /** The caller's paternal tree; family=1 (pedigree) may name another account's (death_user_family). */
    static JsonObject fatherTree(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Node me = node(u.userId);
        String other = r.get("death_user_family");
        if (other != null && !other.isEmpty()) {
            me = node(other);
            if (me == null) return fail("该用户没有家谱");
        }
        JsonObject reply = treeReply(root(me), line(me)), parent = new JsonObject();
        // whether the tree's owner has a father in it (the profile screen's checks before a kinship link)
        parent.addProperty("fatherNode", me.father == 0 ? "" : String.valueOf(me.father));
        reply.getAsJsonObject("result").add("currentUserParent", parent);
        return reply;
    }

    /** The mother's line: the tree of the partner of the caller's father that the caller descends from. */
    static JsonObject motherTree(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Node me = node(u.userId);
        Node father = me.father == 0 ? null : nodes.get(me.father);
        if (father == null || father.partners.isEmpty()) return fail("暂无母系家谱");
        Node mother = nodes.get(father.partners.get(Math.min(me.group, father.partners.size() - 1)));
        List<Node> line = line(mother);
        line.add(me);
        return treeReply(root(mother), line);
    }

    // ---- kinsfolk ----

    static void fill(Node n, Req r) {
        if (r.get("name") != null) n.name = r.get("name");
        n.birthday = r.get("birthday") == null ? "0" : r.get("birthday");
        n.deathDay = r.get("deathDay") == null ? "0" : r.get("deathDay");
        String[] keys = {"thumbHeadImg", "headImg", "usedName", "birthAddress", "locationAddress", "description"};
        for (String k : keys) {
            String v = r.get(k);
            if (v == null) continue;
            switch (k) {
                case "thumbHeadImg": n.thumbHeadImg = v; break;
                case "headImg": n.headImg = v; break;
                case "usedName": n.usedName = v; break;
                case "birthAddress": n.birthAddress = v; break;
                case "locationAddress": n.locationAddress = v; break;
                default: n.description = v;
            }
        }
        n.reviser = server.user(r).userId;
        n.addTime = now();
    }

    /** action 1: a new person added by hand (linked by create/relation); action 2: edits one (deathUserId). */
    static JsonObject saveDeath(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        if (r.get("name") == null || r.get("name").trim().isEmpty()) return fail("名字不能为空");
        Node me = node(u.userId);
        if (r.getInt("action", 1) == 2) {
            Node n = node(r.get("deathUserId"));
            if (n == null || n.status == 0 || !inTree(me, n)) return fail("该亲人不在你的家谱中");
            fill(n, r);
            n.status = 2;
            return ok("修改成功");
        }
        Node ref = node(r.get("whoId"));
        if (ref == null || !inTree(me, ref)) return fail("参照人不在你的家谱中");
        Node n = new Node();
        n.id = nextNodeId++;
        n.sex = r.getInt("sex", 1) == 2 ? 2 : 1;
        n.creator = u.userId;
        fill(n, r);
        nodes.put(n.id, n);
        return ok(n.id);
    }

    /** Links a new person (relationUserId) to the reference (userId) as the reference's relationName. */
    static JsonObject createRelation(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Node ref = node(r.get("userId")), n = node(r.get("relationUserId"));
        if (ref == null || n == null || n == ref || n.father != 0 || n.partnerOf != 0 || !inTree(node(u.userId), ref)) {
            return fail("关系创建失败");
        }
        String error = link(ref, n, r.get("relationName"));
        return error == null ? ok("添加成功") : fail(error);
    }

    /** Makes n the reference's relation; null, or why it cannot. */
    static String link(Node ref, Node n, String relation) {
        if (relation == null) return "请选择关系";
        switch (relation) {
            case "父亲":
                if (ref.father != 0) return "该亲人已有父亲";
                ref.father = n.id;
                ref.group = 0;
                return null;
            case "妻子":
            case "丈夫":
                if (ref.partnerOf != 0) return "该亲人是配偶，不能再添加配偶";
                ref.partners.add(n.id);
                n.partnerOf = ref.id;
                return null;
            case "儿子":
            case "女儿":
                if (ref.partnerOf != 0) {
                    Node husband = nodes.get(ref.partnerOf);
                    n.father = husband.id;
                    n.group = husband.partners.indexOf(ref.id);
                } else {
                    n.father = ref.id;
                    n.group = Math.max(0, ref.partners.size() - 1);
                }
                return null;
            case "哥哥":
            case "弟弟":
            case "姐姐":
            case "妹妹":
                if (ref.father == 0) {
                    Node placeholder = new Node();
                    placeholder.id = nextNodeId++;
                    placeholder.status = 1;
                    placeholder.creator = n.creator;
                    nodes.put(placeholder.id, placeholder);
                    ref.father = placeholder.id;
                    ref.group = 0;
                }
                n.father = ref.father;
                n.group = ref.group;
                return null;
            default:
                return "不支持的关系";
        }
    }

    static JsonObject deathProfile(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Node n = node(r.get("deathUserId"));
        if (n == null || n.status == 0) return fail("该亲人不存在");
        JsonObject o = new JsonObject();
        o.addProperty("name", n.name);
        o.addProperty("userId", n.creator);
        o.addProperty("sex", n.sex);
        o.addProperty("thumbHeadImg", n.thumbHeadImg);
        o.addProperty("headImg", n.headImg);
        o.addProperty("usedName", n.usedName);
        o.addProperty("birthAddress", n.birthAddress);
        o.addProperty("locationAddress", n.locationAddress);
        o.addProperty("description", n.description);
        o.addProperty("birthday", n.birthday);
        o.addProperty("deathDay", n.deathDay);
        o.addProperty("addTime", n.addTime);
        JsonObject info = new JsonObject();
        User reviser = server.users.get(n.reviser);
        info.addProperty("realName", reviser == null ? "" : name(node(reviser.userId)));
        o.add("userInfo", info);
        return ok(o);
    }

    /** Fills in a placeholder ancestor (status 1): it becomes a person added by hand. */
    static JsonObject fillPlaceholder(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Node n = node(r.get("whoId"));
        if (n == null || n.status != 1 || !inTree(node(u.userId), n)) return fail("该节点不可修改");
        if (r.get("name") == null || r.get("name").trim().isEmpty()) return fail("名字不能为空");
        fill(n, r);
        n.status = 2;
        n.creator = u.userId;
        return ok("保存成功");
    }

    /** Cuts a node from its father (relation 父亲 or ""), a partner from its spouse, or a child from its father. */
    static JsonObject unbind(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Node me = node(u.userId);
        String relation = r.get("relationName");
        if ("父亲".equals(relation) || relation == null || relation.isEmpty()) {
            Node n = r.get("userId") == null ? me : node(r.get("userId"));
            if (n == null || !inTree(me, n) || n.father == 0 || !String.valueOf(n.father).equals(r.get("relationUserId"))) {
                return fail("没有可断开的父亲");
            }
            n.father = 0;
            n.group = 0;
            return ok("断连成功");
        }
        Node n = node(r.get("relationUserId"));
        if (n == null || !inTree(me, n)) return fail("该亲人不在你的家谱中");
        if (n.partnerOf != 0) {
            detachPartner(n);
        } else if (n.father != 0) {
            n.father = 0;
            n.group = 0;
        } else {
            return fail("没有可断开的关系");
        }
        return ok("断连成功");
    }

    static void detachPartner(Node wife) {
        Node husband = nodes.get(wife.partnerOf);
        wife.partnerOf = 0;
        if (husband == null) return;
        int k = husband.partners.indexOf(wife.id);
        husband.partners.remove(Integer.valueOf(wife.id));
        for (Node c : children(husband)) if (c.group > k || (c.group == k && k > 0)) c.group--;
    }

    /** Deletes a node that the caller created, if nothing hangs below it. */
    static JsonObject removeNode(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Node n = node(r.get("whoId"));
        if (n == null || n.status == 0 || n.creator != u.userId) return fail("只能删除自己添加的亲人");
        if (!children(n).isEmpty()) return fail("请先删除其子女");
        if (n.partnerOf != 0) detachPartner(n);
        for (int p : new ArrayList<>(n.partners)) if (nodes.containsKey(p)) detachPartner(nodes.get(p));
        nodes.remove(n.id);
        return ok("删除成功");
    }

    /** GET: the media attached to a node (whoId, modelType); POST: attaches one (modelId) of the caller's own. */
    static JsonObject nodeMedia(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Node n = node(r.get("whoId"));
        int type = r.getInt("modelType", 1);
        if (n == null) return fail("该亲人不存在");
        List<Integer> ids = n.media.get(type);
        if ("POST".equals(r.method)) {
            int id = r.getInt("modelId", 0);
            JsonObject item = MediaLookup.item(id, type);
            if (item == null || item.get("userId").getAsInt() != u.userId || item.get("isAdd").getAsInt() != 1) {
                return fail("请重新选择！");
            }
            if (ids == null) n.media.put(type, ids = new ArrayList<>());
            if (ids.contains(id)) return fail("已经添加过了");
            ids.add(id);
            return ok("添加成功");
        }
        JsonArray data = new JsonArray();
        int page = Math.max(1, r.getInt("start", 1)), count = r.getInt("count", 10);
        int total = ids == null ? 0 : ids.size();
        for (int i = (page - 1) * count; ids != null && i < Math.min(total, page * count); i++) {
            JsonObject item = MediaLookup.item(ids.get(i), type);
            if (item != null) data.add(item);
        }
        // an empty list is answered as a failure: the node screen shows its empty state only then
        if (data.size() == 0) return fail("暂无数据");
        JsonObject reply = ok(data);
        reply.getAsJsonObject("result").addProperty("count", total);
        return reply;
    }

    // ---- precepts ----

    /** The accounts whose precepts the caller's family shares: the accounts of the caller's paternal tree. */
    static Set<Integer> family(User u) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(u.userId);
        for (Node n : members(root(node(u.userId)))) if (n.status == 0) ids.add(n.id);
        return ids;
    }

    static JsonObject addPrecept(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        String text = r.get("text");
        if (text == null || text.trim().isEmpty()) return fail("请输入内容");
        Precept p = new Precept();
        p.id = nextId++;
        p.userId = u.userId;
        p.text = text;
        precepts.add(p);
        return ok("发布成功");
    }

    /** count=1: the family's newest precept; otherwise all of them, newest first. */
    static JsonObject precepts(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Set<Integer> family = family(u);
        JsonArray list = new JsonArray();
        for (int i = precepts.size() - 1; i >= 0; i--) {
            Precept p = precepts.get(i);
            if (!family.contains(p.userId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("text", p.text);
            o.addProperty("addTime", p.addTime);
            o.add("userInfo", userInfo(server.users.get(p.userId)));
            list.add(o);
        }
        if (r.getInt("count", 2) == 1) return list.size() == 0 ? fail("暂无家训") : ok(list.get(0));
        return ok(list);
    }

    static JsonObject userInfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("name", u.name);
        o.addProperty("realName", u.realName);
        o.addProperty("sex", u.sex);
        o.addProperty("thumbHeadImg", u.thumbHeadImg);
        return o;
    }

    /** 1 if account other is in the paternal tree of account me, else 0 (the friend list's inFatherFamilyTree). */
    public static int inFatherFamilyTree(int me, int other) {
        Node a = node(me), b = node(other);
        return a != null && b != null && members(root(a)).contains(b) ? 1 : 0;
    }

    // ---- copying a family ----

    static JsonObject copyApplication(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        if ("POST".equals(r.method) && r.get("toUserId") != null) {
            User to = server.users.get(r.getInt("toUserId", 0));
            if (to == null || to == u) return fail("用户不存在");
            for (CopyRequest c : copyRequests.values()) {
                if (c.fromUserId == u.userId && c.toUserId == to.userId && c.state < 2) return fail("已经申请过了");
            }
            CopyRequest c = new CopyRequest();
            c.id = nextId++;
            c.fromUserId = u.userId;
            c.toUserId = to.userId;
            copyRequests.put(c.id, c);
            return ok("发送成功");
        }
        int type = r.getInt("type", 1);
        JsonArray list = new JsonArray();
        for (CopyRequest c : copyRequests.values()) {
            if (type == 1 ? c.toUserId != u.userId : c.fromUserId != u.userId) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("state", c.state);
            o.addProperty("fromUserId", c.fromUserId);
            o.addProperty("toUserId", c.toUserId);
            o.addProperty("created_at", c.created);
            o.add("fromUserInfo", userInfo(server.users.get(c.fromUserId)));
            o.add("toUserInfo", userInfo(server.users.get(c.toUserId)));
            list.add(o);
        }
        return ok(list);
    }

    /** The asked account grants (action 1) or refuses (action 2) a request. */
    static JsonObject handleCopy(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        CopyRequest c = copyRequests.get(r.getInt("id", 0));
        if (c == null || c.toUserId != u.userId || c.state != 0) return fail("申请不存在");
        c.state = r.getInt("action", 0) == 1 ? 1 : 3;
        return ok("操作成功");
    }

    static JsonObject removeCopy(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        CopyRequest c = copyRequests.get(r.getInt("id", 0));
        if (c == null || (c.toUserId != u.userId && c.fromUserId != u.userId)) return fail("申请不存在");
        c.state = 2;
        return ok("删除成功");
    }

    /**
     * With a granted request, the caller's tree joins toUserId's: the top of the caller's line becomes a child of
     * fatherNodeId (with motherNodeId, one of its partners, as the other parent) and is marked as copied.
     */
    static JsonObject copyFamily(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        int to = r.getInt("toUserId", 0);
        CopyRequest granted = null;
        for (CopyRequest c : copyRequests.values()) {
            if (c.fromUserId == u.userId && c.toUserId == to && c.state == 1) granted = c;
        }
        if (granted == null) return fail("对方尚未同意复制");
        Node top = root(node(u.userId)), father = node(r.get("fatherNodeId"));
        if (top.status == 1) return fail("请完善你家谱中最顶上的男性的资料后再申请复制！");
        if (father == null || node(to) == null || !members(root(node(to))).contains(father)
                || members(top).contains(father) || father.partnerOf != 0) {
            return fail("请重新选择！");
        }
        top.father = father.id;
        int k = father.partners.indexOf(r.getInt("motherNodeId", 0));
        top.group = Math.max(0, k);
        top.copyFlag = 1;
        granted.state = 2;
        return ok("复制成功");
    }

    // ---- obituaries ----

    static JsonObject announceDeath(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        if ("GET".equals(r.method) || r.get("deathUserId") == null) {
            Obituary o = obituaries.get(r.getInt("id", 0));
            if (o == null) return fail("讣告不存在");
            JsonObject d = new JsonObject();
            d.addProperty("id", o.id);
            d.addProperty("userId", o.userId);
            d.addProperty("deathUserId", o.deathUserId);
            d.addProperty("deathDate", o.deathDate);
            d.addProperty("life", o.life);
            d.addProperty("funeral", o.funeral);
            d.addProperty("funeralAddress", o.funeralAddress);
            d.addProperty("userInfo", name(node(o.userId)));
            d.addProperty("date", o.date);
            d.addProperty("state", o.state);
            return ok(d);
        }
        User dead = server.users.get(r.getInt("deathUserId", 0));
        User reviewer = server.users.get(r.getInt("commitUserId", 0));
        if (dead == null || reviewer == null) return fail("参数错误");
        if (deathDates.containsKey(dead.userId)) return fail("该账号已发布讣告！");
        for (Obituary o : obituaries.values()) {
            if (o.deathUserId == dead.userId && o.state == 1) return fail("该讣告正在审阅中");
        }
        Obituary o = new Obituary();
        o.id = nextId++;
        o.deathUserId = dead.userId;
        o.userId = u.userId;
        o.commitUserId = reviewer.userId;
        o.deathDate = r.get("deathDate");
        o.life = r.get("life");
        o.funeral = r.get("funeral");
        o.funeralAddress = r.get("funeralAddress");
        o.noticeUserIds = r.get("noticeUserIds") == null ? "" : r.get("noticeUserIds");
        obituaries.put(o.id, o);
        JsonObject reply = ok("提交成功");
        reply.getAsJsonObject("result").addProperty("id", o.id);
        return reply;
    }

    /**
     * The reviewer approves (action 2: the account is marked deceased, and each friend to notify gets the
     * announcer's "401" obituary message) or rejects (action 3: the announcer gets the reviewer's "400" message, its text the Ext).
     */
    static JsonObject reviewObituary(Req r) {
        User u = server.user(r);
        if (u == null) return fail("登录已失效");
        Obituary o = obituaries.get(r.getInt("id", 0));
        if (o == null || o.commitUserId != u.userId) return fail("你不是该讣告的审阅人");
        if (o.state != 1) return fail("该讣告已审阅");
        int action = r.getInt("action", 0);
        if (action != 2 && action != 3) return fail("参数错误");
        o.state = action;
        JsonObject ext = new JsonObject();
        ext.addProperty("deathId", o.id);
        if (action == 3) {
            String text = name(node(o.deathUserId)) + "的讣告被" + name(node(u.userId)) + "驳回";
            com.tencent.imsdk.IMBackend.sendCustom(String.valueOf(u.userId), String.valueOf(o.userId), false, "400", text, "讣告审阅驳回");
            return ok("已驳回");
        }
        deathDates.put(o.deathUserId, deathSeconds(o.deathDate));
        ext.addProperty("content", o.life);
        Set<String> to = new LinkedHashSet<>();
        for (String id : o.noticeUserIds.split(",")) if (!id.trim().isEmpty()) to.add(id.trim());
        to.remove(String.valueOf(o.userId));
        for (String id : to) {
            com.tencent.imsdk.IMBackend.sendCustom(String.valueOf(o.userId), id, false, "401", ext.toString(), "讣告");
        }
        return ok("已发布");
    }

    /** "yyyy-M-dd HH" -> epoch seconds (now if it cannot be read). */
    static long deathSeconds(String date) {
        try {
            String[] p = date.trim().split("[- ]");
            return java.time.LocalDateTime.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                    Integer.parseInt(p[3]) % 24, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        } catch (Exception e) {
            return now();
        }
    }

    /** A media item of the post store as the family media screens read it (null if none of that type). */
    static final class MediaLookup {
        static JsonObject item(int id, int type) {
            CommunityRoutes.Post p = CommunityRoutes.post(id, type);
            User owner = p == null ? null : server.users.get(p.userId);
            return owner == null ? null : MediaRoutes.item(owner, p);
        }
    }
}
