/*
 * The community area of the backend stand-in: the feeds (hot, recommend, friends), a post's detail, likes,
 * comments, complaints, community notices and adverts (following an author is FriendRoutes' /api/user/subscribe). It owns the post store: the own-media
 * publishing endpoints (MediaRoutes) create posts with add(...) and edit, share, hide or delete them in place,
 * and the feeds read the same store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.imsdk.IMBackend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

public class CommunityRoutes {

    /** One published item (an article, album, music or video). Flags use the app's values. */
    public static class Post {
        public int id, userId;
        /** 1 article, 2 photo album, 3 music, 4 video. */
        public int type;
        public String title = "", content = "", singer = "";
        public int tagId;
        /** Uploaded media URLs (images of an article/album, the one audio/video file). */
        public List<String> uriKey = new ArrayList<>();
        /** Share range: 1 = shared to friends (小区) / to the public (社区). */
        public int shareFriends, sharePublic;
        /** 1 = hidden, 2 = shown (as the app reads it); isStoraged 1 = permanently stored; storage in KB. */
        public int isHidden = 2, isStoraged, isShow = 1;
        public double storage;
        /** Epoch seconds. */
        public long created = System.currentTimeMillis() / 1000;
        public int readCount;
        /** userIds that liked (praiseType 1) / disliked (praiseType 2) the post. */
        public final Set<Integer> ups = new LinkedHashSet<>(), downs = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    /** A comment on a post, with its replies. */
    public static class Comment {
        public int id, userId;
        public String content;
        public long created = System.currentTimeMillis() / 1000;
        public boolean deleted;
        public final Set<Integer> praise = new LinkedHashSet<>();
        public final List<Reply> replies = new ArrayList<>();
    }

    public static class Reply {
        public int id, userId, toUserId;
        public String content;
        public long created = System.currentTimeMillis() / 1000;
    }

    /** Every post by id, oldest first. Read and changed under the server's lock (routes run one at a time). */
    public static final Map<Integer, Post> posts = new LinkedHashMap<>();
    private static int nextPostId = 1, nextCommentId = 1;

    /** Stores a new post (from the publishing endpoints): gives it its id and returns it. */
    public static synchronized Post add(int userId, int type, String title, String content, List<String> uriKey) {
        Post p = new Post();
        p.id = nextPostId++;
        p.userId = userId;
        p.type = type;
        p.title = title == null ? "" : title;
        p.content = content == null ? "" : content;
        if (uriKey != null) p.uriKey.addAll(uriKey);
        posts.put(p.id, p);
        return p;
    }

    /** The post of that id and type (type 0: any), or null. */
    public static synchronized Post post(int id, int type) {
        Post p = posts.get(id);
        return p == null || (type != 0 && p.type != type) ? null : p;
    }

    /** Deletes a post (the publishing endpoints' delete). */
    public static synchronized Post remove(int id) {
        return posts.remove(id);
    }

    /** A user's own posts of one type, oldest first. */
    public static synchronized List<Post> byOwner(int userId, int type) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) if (p.userId == userId && p.type == type) out.add(p);
        return out;
    }

    static synchronized int nextCommentId() {
        return nextCommentId++;
    }

    /** A like or comment on someone's post, for its owner's community notices. */
    static class News {
        int owner, who, postId;
        String kind, content = "";
        long time = System.currentTimeMillis() / 1000;
        boolean read;
    }

    static final List<News> news = new ArrayList<>();
    /** Reports handed in: "reporter|type|postId" -> reason. */
    static final Map<String, String> complaints = new LinkedHashMap<>();

    // Seeded as the operators hold them before any user acts: report reasons and the running adverts.
    static final String[] REASONS = {"色情低俗", "政治敏感", "违法犯罪", "垃圾广告", "造谣传谣", "侵犯隐私"};
    static final JsonArray ADS = new JsonArray();

    static {
        ADS.add(ad(900001, 5, "云家族印刷", "家谱设计、排版与印刷，一本起印。", "王经理", "4008001234", "广州市天河区体育西路1号",
                "ad-print-1.png", "ad-print-2.png"));
        ADS.add(ad(900002, 6, "寻根旅行社", "祖籍地寻根之旅，专车接送。", "李小姐", "4008005678", "杭州市西湖区文三路8号",
                "ad-travel.mp4"));
    }

    static JsonObject ad(int id, int article, String company, String content, String contact, String mobile,
                         String address, String... media) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("article", article);
        o.addProperty("name", company);
        o.addProperty("title", company);
        o.addProperty("content", content);
        o.addProperty("startDate", 1600000000L + id % 100);
        JsonArray uri = new JsonArray();
        for (String m : media) uri.add("http://203.0.113.10:9901/files/" + m);
        o.add("uri", uri);
        o.addProperty("company", company);
        o.addProperty("contact", contact);
        o.addProperty("mobile", mobile);
        o.addProperty("address", address);
        return o;
    }

    static void install(BackendServer s) {
        s.route("/api/community/hot", r -> feed(s, r, 102));
        s.route("/api/community/recommend", r -> feed(s, r, 103));
        s.route("/api/community/friends", r -> feed(s, r, 101));
        s.route("/api/community/ads/detail", r -> {
            for (int i = 0; i < ADS.size(); i++) {
                if (ADS.get(i).getAsJsonObject().get("id").getAsString().equals(r.get("id"))) return ok(ADS.get(i));
            }
            return fail("广告已下架");
        });
        s.route("/api/community/detail", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Post p = post(r.getInt("modelId", 0), r.getInt("modelType", 0));
            // Hidden items stay out of the feeds but open by id (a relative's memorial media, a shared card).
            if (p == null || (p.userId != u.userId && p.isShow != 1)) return fail("该内容不存在或已删除");
            if (p.userId != u.userId) p.readCount++;
            JsonObject o = item(s, p, u);
            o.addProperty("support", p.ups.contains(u.userId) ? 1 : 0);
            o.addProperty("thread", p.downs.contains(u.userId) ? 1 : 0);
            return ok(o);
        });
        s.route("/api/community/praise", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Post p = post(r.getInt("modelId", 0), r.getInt("modelType", 0));
            if (p == null) return fail("该内容不存在或已删除");
            Set<Integer> set = r.getInt("praiseType", 1) == 2 ? p.downs : p.ups;
            if (set.remove(u.userId)) return ok(0);
            set.add(u.userId);
            if (set == p.ups) notice(p, u.userId, "praise", "");
            return ok(1);
        });
        s.route("/api/community/comments", r -> {
            BackendServer.User u = s.user(r);
            Post p = post(r.getInt("modelId", 0), r.getInt("modelType", 0));
            if (u == null || p == null) return fail("暂无评论");
            JsonArray out = new JsonArray();
            for (Comment c : p.comments) {
                if (c.deleted) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(c.id));
                o.addProperty("content", c.content);
                o.addProperty("created_at", c.created);
                o.addProperty("praise", c.praise.size());
                o.addProperty("praiseStatus", c.praise.contains(u.userId) ? 1 : 0);
                o.addProperty("isShow", 1);
                o.addProperty("isDeleted", 0);
                o.add("userInfo", userInfo(s, c.userId));
                o.addProperty("userInfoExtend", remark(u.userId, c.userId));
                JsonArray replies = new JsonArray();
                for (Reply x : c.replies) {
                    JsonObject ro = new JsonObject();
                    ro.addProperty("id", String.valueOf(x.id));
                    ro.addProperty("userId", String.valueOf(x.userId));
                    ro.addProperty("content", x.content);
                    ro.add("replyUserInfo", userInfo(s, x.userId));
                    ro.add("replyToUserInfo", userInfo(s, x.toUserId));
                    ro.addProperty("replyUserInfoExtend", remark(u.userId, x.userId));
                    ro.addProperty("replyToUserInfoExtend", remark(u.userId, x.toUserId));
                    replies.add(ro);
                }
                o.add("replyData", replies);
                out.add(o);
            }
            return out.size() == 0 ? fail("暂无评论") : ok(out);
        });
        s.route("/api/community/comment", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Post p = post(r.getInt("modelId", 0), r.getInt("modelType", 0));
            if (p == null) return fail("该内容不存在或已删除");
            String text = unescape(r.get("content"));
            if (text.trim().isEmpty()) return fail("请输入评论内容");
            Comment c = new Comment();
            c.id = nextCommentId();
            c.userId = u.userId;
            c.content = text;
            p.comments.add(c);
            notice(p, u.userId, "comment", text);
            return ok("评论成功");
        });
        s.route("/api/community/reply/comment", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Comment c = comment(r.getInt("commentId", 0));
            String text = unescape(r.get("content"));
            if (c == null || c.deleted) return fail("该评论已删除");
            if (text.trim().isEmpty()) return fail("请输入回复内容");
            Reply x = new Reply();
            x.id = nextCommentId();
            x.userId = u.userId;
            x.toUserId = r.getInt("commentUserId", c.userId);
            x.content = text;
            c.replies.add(x);
            return ok("回复成功");
        });
        s.route("/api/community/praise/comment", r -> {
            BackendServer.User u = s.user(r);
            Comment c = comment(r.getInt("commentId", 0));
            if (u == null || c == null || c.deleted) return fail("该评论已删除");
            if (!c.praise.remove(u.userId)) c.praise.add(u.userId);
            return ok(c.praise.size());
        });
        s.route("/api/community/remove/comments", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            int id = r.getInt("commentId", 0);
            for (Post p : posts.values()) {
                for (Comment c : p.comments) {
                    // A comment or reply may be deleted by its writer or by the post's owner.
                    boolean may = u.userId == p.userId;
                    if (r.getInt("type", 1) == 1 && c.id == id && !c.deleted) {
                        if (!may && c.userId != u.userId) return fail("只能删除自己的评论");
                        c.deleted = true;
                        return ok("删除成功");
                    }
                    for (Reply x : c.replies) {
                        if (r.getInt("type", 1) != 2 || x.id != id) continue;
                        if (!may && x.userId != u.userId) return fail("只能删除自己的回复");
                        c.replies.remove(x);
                        return ok("删除成功");
                    }
                }
            }
            return fail("该评论已删除");
        });
        s.route("/api/community/report/reasons", r -> {
            JsonArray out = new JsonArray();
            for (int i = 0; i < REASONS.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", i + 1);
                o.addProperty("reason", REASONS[i]);
                out.add(o);
            }
            return ok(out);
        });
        s.route("/api/community/report", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            int reasonId = r.getInt("reasonId", 0);
            String other = r.get("reason") == null ? "" : r.get("reason").trim();
            if (other.equals("null")) other = "";
            if ((reasonId < 1 || reasonId > REASONS.length) && other.isEmpty()) return fail("请选择举报理由");
            Post p = post(r.getInt("modelId", 0), r.getInt("modelType", 0));
            if (p == null) return fail("举报的内容不存在");
            String key = u.userId + "|" + p.type + "|" + p.id;
            if (complaints.containsKey(key)) return fail("您已举报过该内容，请等待处理");
            complaints.put(key, (reasonId >= 1 && reasonId <= REASONS.length ? REASONS[reasonId - 1] : "") + " " + other);
            return ok("举报成功");
        });
        s.route("/api/community/news", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            List<JsonObject> all = new ArrayList<>();
            for (int i = news.size() - 1; i >= 0; i--) {
                News n = news.get(i);
                Post p = posts.get(n.postId);
                if (n.owner != u.userId || p == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("modelId", p.id);
                o.addProperty("modelType", p.type);
                o.addProperty("title", p.title);
                o.addProperty("modelContent", p.content);
                o.add("uriKey", strings(p.uriKey));
                o.addProperty("comment", n.kind);
                o.addProperty("commentPraiseContent", n.content);
                o.addProperty("commentPraiseDate", n.time);
                o.addProperty("readState", n.read ? 1 : 0);
                o.addProperty("userInfoExtend", remark(u.userId, n.who));
                JsonObject who = userInfo(s, n.who);
                who.addProperty("userId", n.who);
                who.addProperty("headImgUrl", s.users.containsKey(n.who) ? s.users.get(n.who).headImgUrl : "");
                o.add("commentPraiseUserInfo", who);
                all.add(o);
            }
            JsonArray page = page(all, r);
            if (page.size() == 0) return fail("没有任何通知记录");
            return ok(page);
        });
        s.route("/api/community/read/news", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            for (News n : news) {
                if (n.owner == u.userId && n.postId == r.getInt("modelId", 0) && n.who == r.getInt("whoId", 0)) n.read = true;
            }
            return ok("已读");
        });
    }

    /** One feed page: 101 friends' (and own) posts shared to friends (or, with friendUserId, that user's posts the caller may see), 102 hot and 103 newest public posts, after the adverts. */
    static JsonObject feed(BackendServer s, BackendServer.Req r, int kind) {
        BackendServer.User u = s.user(r);
        if (u == null) return fail("登录已失效");
        List<String> friends = new ArrayList<>(IMBackend.friendsOf(String.valueOf(u.userId)).keySet());
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.isHidden == 1 || p.isShow != 1) continue;
            boolean mine = p.userId == u.userId;
            if (kind == 101 && r.get("friendUserId") != null) {
                // one user's posts (FriendDynamicActivity): what the caller may see of them
                if (String.valueOf(p.userId).equals(r.get("friendUserId")) && (mine || p.sharePublic == 1
                        || p.shareFriends == 1 && friends.contains(String.valueOf(p.userId)))) list.add(p);
            } else if (kind == 101 ? p.shareFriends == 1 && (mine || friends.contains(String.valueOf(p.userId)))
                    : p.sharePublic == 1) list.add(p);
        }
        Collections.reverse(list);
        if (kind == 102) {
            // Hot: most read, liked and commented first.
            Collections.sort(list, new Comparator<Post>() {
                public int compare(Post a, Post b) {
                    return Integer.compare(score(b), score(a));
                }
            });
        }
        List<JsonObject> all = new ArrayList<>();
        if (kind != 101) for (int i = 0; i < ADS.size(); i++) all.add(ADS.get(i).getAsJsonObject());
        for (Post p : list) all.add(item(s, p, u));
        JsonObject out = ok(page(all, r));
        out.getAsJsonObject("result").addProperty("count", all.size());
        return out;
    }

    static int score(Post p) {
        return p.readCount + p.ups.size() + p.comments.size();
    }

    static JsonArray page(List<JsonObject> all, BackendServer.Req r) {
        int count = Math.max(1, r.getInt("count", 10));
        int from = Math.max(0, (r.getInt("start", 1) - 1) * count);
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + count; i++) out.add(all.get(i));
        return out;
    }

    /** A post as the feeds (CommunityEntity) and the detail screens read it. */
    static JsonObject item(BackendServer s, Post p, BackendServer.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("modelId", String.valueOf(p.id));
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("userId", String.valueOf(p.userId));
        o.addProperty("article", p.type);
        o.addProperty("type", p.type);
        o.addProperty("title", p.title);
        o.addProperty("content", p.content);
        o.addProperty("tagId", String.valueOf(p.tagId));
        o.addProperty("readCount", p.readCount);
        int comments = 0;
        for (Comment c : p.comments) if (!c.deleted) comments++;
        o.addProperty("commentCount", comments);
        o.addProperty("upCount", p.ups.size());
        o.addProperty("downCount", p.downs.size());
        o.addProperty("created_at", p.created);
        o.addProperty("sharePublic", p.sharePublic);
        o.addProperty("shareFriends", p.shareFriends);
        o.addProperty("isShow", p.isShow);
        o.addProperty("subscribe", FriendRoutes.following(viewer.userId).contains(p.userId) ? 1 : 0);
        o.addProperty("userInfoExtend", remark(viewer.userId, p.userId));
        o.add("userInfo", userInfo(s, p.userId));
        o.add("uriKey", strings(p.uriKey));
        return o;
    }

    static JsonObject userInfo(BackendServer s, int userId) {
        BackendServer.User u = s.users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", String.valueOf(userId));
        o.addProperty("name", u == null ? "" : u.name);
        o.addProperty("thumbHeadImg", u == null ? "" : u.thumbHeadImg);
        return o;
    }

    /** The remark viewer gave a friend, "" if none. */
    static String remark(int viewer, int other) {
        for (String[] f : IMBackend.friends(String.valueOf(viewer))) {
            if (f[0].equals(String.valueOf(other))) return f[2] == null ? "" : f[2];
        }
        return "";
    }

    static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String x : list) a.add(x);
        return a;
    }

    static Comment comment(int id) {
        for (Post p : posts.values()) for (Comment c : p.comments) if (c.id == id) return c;
        return null;
    }

    static void notice(Post p, int who, String kind, String content) {
        if (p.userId == who) return;
        News n = new News();
        n.owner = p.userId;
        n.who = who;
        n.postId = p.id;
        n.kind = kind;
        n.content = content;
        news.add(n);
    }

    /** The app sends < and > as &lt; &gt; (and + as %2B, already decoded). */
    static String unescape(String s) {
        return s == null ? "" : s.replace("&lt;", "<").replace("&gt;", ">");
    }
}
