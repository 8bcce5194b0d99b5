/*
 * The community area of the backend stand-in: the feeds (hot, recommend, friends), a post's detail, likes,
 * comments, follows, complaints, community notices and adverts. It owns the post store: the own-media
 * publishing endpoints (MediaRoutes) create posts with add(...) and edit, share, hide or delete them in place,
 * and the feeds read the same store.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    static void install(BackendServer s) {
    }
}
