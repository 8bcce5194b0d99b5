/*
 * The own-media area of the backend stand-in: a user's articles, albums, music and videos (list by type,
 * publish, edit, share range, hide, delete, permanent storage and its quota) and the article tags. The items
 * live in the community area's post store (CommunityRoutes.posts), which the feeds read too.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.User;
import backend.CommunityRoutes.Post;

public class MediaRoutes {

    /** Path word and id parameter per type: 1 article, 2 photo album, 3 music, 4 video. */
    static final String[] WORDS = {"", "article", "photo", "music", "video"};
    static final String[] IDS = {"", "articleId", "photoId", "musicId", "videoId"};

    /** Article tags the operators publish before any user acts. */
    static final String[] TAGS = {"随笔", "家训", "回忆", "游记", "诗词"};

    static JsonArray tags(BackendServer s) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < TAGS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("tagId", i + 1);
            o.addProperty("name", TAGS[i]);
            out.add(o);
        }
        return out;
    }

    static void install(BackendServer s) {
        s.route("/api/article/tags", r -> ok(tags(s)));
        for (int t = 1; t <= 4; t++) {
            final int type = t;
            // GET lists the caller's own items of the type; POST publishes one.
            s.route("/api/" + WORDS[type], r -> {
                User u = s.user(r);
                if (u == null) return BackendServer.fail("登录已失效");
                return "GET".equals(r.method) ? list(u, type, r) : publish(s, u, type, r);
            });
            s.route("/api/" + WORDS[type] + "/share", r -> {
                Post p = own(s, r, type, IDS[type]);
                String field = r.get("shareField");
                int value = r.getInt("shareValue", -1);
                if (p == null || (value != 0 && value != 1)) return BackendServer.fail("操作失败");
                if (value == 1 && s.user(r).sharePermission != 1) return BackendServer.fail("抱歉，您没有分享权限");
                if ("shareFriends".equals(field)) p.shareFriends = value;
                else if ("sharePublic".equals(field)) p.sharePublic = value;
                else return BackendServer.fail("操作失败");
                return ok("操作成功");
            });
            s.route("/api/" + WORDS[type] + "/storage", r -> {
                Post p = own(s, r, type, IDS[type]);
                if (p == null) return BackendServer.fail("操作失败");
                if (p.isStoraged == 1) {
                    p.isStoraged = 0;
                } else {
                    if (usedForeverMb(p.userId) + p.storage / 1024 > totalForeverMb(s, s.user(r))) {
                        return BackendServer.fail("永久储存空间不足");
                    }
                    p.isStoraged = 1;
                }
                return ok("操作成功");
            });
            s.route("/api/update/" + WORDS[type], r -> {
                Post p = own(s, r, type, IDS[type]);
                String title = text(r, "title");
                if (p == null) return BackendServer.fail("修改失败");
                if (title == null || title.trim().isEmpty()) return BackendServer.fail("请输入标题");
                p.title = title;
                p.content = text(r, type == 1 ? "content" : "introduction");
                if (type == 1) p.tagId = r.getInt("tagId", p.tagId);
                return ok("修改成功");
            });
            s.route("/api/remove/" + WORDS[type], r -> {
                // Articles are removed by "articleIds" (a comma-joined list), the others by their one id.
                String key = type == 1 ? "articleIds" : IDS[type];
                String ids = r.get(key);
                if (s.user(r) == null || ids == null) return BackendServer.fail("删除失败");
                List<Post> gone = new ArrayList<>();
                for (String id : ids.split(",")) {
                    r.params.put(key, id.trim());
                    Post p = own(s, r, type, key);
                    if (p == null) return BackendServer.fail("删除失败");
                    gone.add(p);
                }
                for (Post p : gone) CommunityRoutes.remove(p.id);
                return ok("删除成功");
            });
        }
        // hidden: 1 hides, 2 shows again; only a permanently stored item can be hidden.
        s.route("/api/user/hidden/content", r -> {
            int type = r.getInt("modelType", 0);
            if (type < 1 || type > 4) return BackendServer.fail("操作失败");
            Post p = own(s, r, type, "modelId");
            int hidden = r.getInt("hidden", 0);
            if (p == null || (hidden != 1 && hidden != 2)) return BackendServer.fail("操作失败");
            if (hidden == 1 && p.isStoraged != 1) return BackendServer.fail("请先永久保存");
            p.isHidden = hidden;
            return ok("操作成功");
        });
    }

    /** A page (start is 1-based) of the caller's items of a type, with the total in result.count. */
    static JsonObject list(User u, int type, BackendServer.Req r) {
        List<Post> all = CommunityRoutes.byOwner(u.userId, type);
        if (r.getInt("type", 0) == 4 && r.getInt("userId", u.userId) != u.userId) {
            // type 4 (a relative's memorial media, FamilyMultimediaActivity): that account's stored, hidden items
            User owner = BackendServer.get().users.get(r.getInt("userId", 0));
            all = new ArrayList<>();
            for (Post p : owner == null ? all : CommunityRoutes.byOwner(owner.userId, type)) {
                if (p.isStoraged == 1 && p.isHidden == 1) all.add(p);
            }
        }
        if ("desc".equals(r.get("order"))) java.util.Collections.reverse(all);
        int count = Math.max(1, r.getInt("count", 10));
        int from = (Math.max(1, r.getInt("start", 1)) - 1) * count;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + count); i++) data.add(item(u, all.get(i)));
        JsonObject out = ok(data);
        out.getAsJsonObject("result").addProperty("count", all.size());
        return out;
    }

    /** An item as MultimediaEntity reads it. */
    static JsonObject item(User owner, Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("userId", String.valueOf(p.userId));
        o.addProperty("title", p.title);
        o.addProperty("content", p.content);
        o.addProperty("url", p.uriKey.isEmpty() ? "" : p.uriKey.get(0));
        o.addProperty("created_at", p.created);
        o.addProperty("readCount", p.readCount);
        int comments = 0;
        for (CommunityRoutes.Comment c : p.comments) if (!c.deleted) comments++;
        o.addProperty("commentCount", comments);
        o.addProperty("upCount", p.ups.size());
        o.addProperty("downCount", p.downs.size());
        o.addProperty("tagId", p.tagId);
        o.addProperty("isStoraged", p.isStoraged);
        o.addProperty("shareFriends", p.shareFriends);
        o.addProperty("sharePublic", p.sharePublic);
        o.addProperty("isShow", p.isShow);
        o.addProperty("isHidden", p.isHidden);
        o.addProperty("canShared", owner.sharePermission == 1 ? 1 : 0);
        JsonArray keys = new JsonArray();
        for (String k : p.uriKey) keys.add(k);
        o.add("uriKey", keys);
        // as the family media screens read an item: its id, its owner's name ("添加者"), attachable when stored and hidden
        o.addProperty("modelId", String.valueOf(p.id));
        o.addProperty("isAdd", p.isStoraged == 1 && p.isHidden == 1 ? 1 : 0);
        User by = BackendServer.get().users.get(p.userId);
        o.addProperty("userInfo", by == null ? "" : by.realName != null && !by.realName.isEmpty() ? by.realName : by.name);
        return o;
    }

    /** POST /api/{type}: title, content (article) or introduction, tagId, image (comma-joined), storage (KB). */
    static JsonObject publish(BackendServer s, User u, int type, BackendServer.Req r) {
        String title = text(r, "title");
        String content = text(r, type == 1 ? "content" : "introduction");
        String image = r.get("image") == null ? "" : r.get("image");
        List<String> keys = new ArrayList<>();
        for (String k : image.split(",")) if (!k.trim().isEmpty()) keys.add(k.trim());
        if (title == null || title.trim().isEmpty()) return BackendServer.fail("请输入标题");
        if (type == 1 && content.isEmpty()) return BackendServer.fail("请输入内容");
        if (type == 1 && !hasTag(s, r.getInt("tagId", 0))) return BackendServer.fail("请选择文章标签");
        if (type != 1 && keys.isEmpty()) return BackendServer.fail(type == 2 ? "请选择图片" : "请选择文件");
        if (type >= 3 && keys.size() != 1) return BackendServer.fail("只能上传一个文件");
        for (String k : keys) {
            if (!s.files.containsKey(k.substring(k.lastIndexOf('/') + 1))) return BackendServer.fail("文件不存在");
        }
        Post p = CommunityRoutes.add(u.userId, type, title, content, keys);
        p.tagId = type == 1 ? r.getInt("tagId", 0) : 0;
        if (r.get("singer") != null) p.singer = r.get("singer");
        try {
            p.storage = Math.max(0, Double.parseDouble(r.get("storage")));
        } catch (Exception e) {
            p.storage = 0;
        }
        return ok(p.id);
    }

    /** A text field as the app sends it: it writes '+' as "%2B" (decoded already) and '<' '>' as entities. */
    static String text(BackendServer.Req r, String key) {
        String v = r.get(key);
        return v == null ? "" : v.replace("&lt;", "<").replace("&gt;", ">");
    }

    static boolean hasTag(BackendServer s, int tagId) {
        for (JsonElement e : tags(s)) if (e.getAsJsonObject().get("tagId").getAsInt() == tagId) return true;
        return false;
    }

    /** The caller's own item of the type named by the parameter, or null. */
    static Post own(BackendServer s, BackendServer.Req r, int type, String idParam) {
        User u = s.user(r);
        Post p = u == null ? null : CommunityRoutes.post(r.getInt(idParam, 0), type);
        return p != null && p.userId == u.userId ? p : null;
    }

    /** Permanent space in use: the sizes of the user's permanently stored items, in MB. */
    public static double usedForeverMb(int userId) {
        double kb = 0;
        for (int t = 1; t <= 4; t++) {
            for (Post p : CommunityRoutes.byOwner(userId, t)) if (p.isStoraged == 1) kb += p.storage;
        }
        return Math.round(kb / 1024 * 100) / 100.0;
    }

    /** Permanent space: each star level gives the operators' storageSize (seed setting) in MB. */
    public static double totalForeverMb(BackendServer s, User u) {
        return (double) u.star * s.seed.getAsJsonObject("setting").get("storageSize").getAsInt();
    }

    static JsonObject ok(Object data) {
        return BackendServer.ok(data);
    }

}
