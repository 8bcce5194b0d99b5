/*
 * Robolectric UI tests for the community features: the hot, recommended and friends feeds,
 * following authors, opening posts and adverts, sharing, notices, reporting, likes and comments.
 * Each test seeds accounts and posts straight into the in-process backend (server(),
 * CommunityRoutes, FriendRoutes, the IM SDK). It then drives the screens through the AppHarness
 * helpers and the helpers here: community or loaded to get a filled feed, row or rowAt to find a
 * row, tap or open to act on it. Assertions read either the rendered text or the backend's shared
 * static state, such as the follow map, post counters and the share flag in Vo.
 */
package com.elnero.cloud;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.dynamic.DynamicArticleDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicImageAdvDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicMusicActivity;
import com.elnero.cloud.activity.dynamic.DynamicPhotoActivity;
import com.elnero.cloud.activity.dynamic.DynamicVideoActivity;
import com.elnero.cloud.activity.dynamic.DynamicVideoAdvDetailsActivity;
import com.elnero.cloud.activity.message.MessageActivity;
import com.elnero.commonality.Vo;
import com.elnero.commonality.report.ComplaintArticleActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;
import backend.CommunityRoutes;
import backend.FriendRoutes;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The community jobs. */
public class CommunityTest extends AppTest {

    /**
     * Base URL for the media files the seeded posts point at; the adverts test also registers its
     * advert video under it.
     */
    private static final String FILES = "http://203.0.113.10:9901/files/";

    /** A post of the account as its publishing screens store it (MediaRoutes), shared as asked. */
    static CommunityRoutes.Post publish(String mobile, int type, String title, boolean pub, boolean friends) {
        // The file name is the title's hashCode plus an extension chosen by type: 3 gives .mp3, 4
        // gives .mp4, and any other type .png. For example, type 4 with title "一段视频" gives FILES +
        // hash + ".mp4". The body is the title plus "的内容", which openFeedPosts checks on the
        // article screen.
        CommunityRoutes.Post p = CommunityRoutes.add(server().byMobile(mobile).userId, type, title, title + "的内容",
                Arrays.asList(FILES + title.hashCode() + (type == 3 ? ".mp3" : type == 4 ? ".mp4" : ".png")));
        // Sharing flags are set after add as 1/0 ints. The post is returned so callers can also
        // raise readCount to push it up the hot feed.
        p.sharePublic = pub ? 1 : 0;
        p.shareFriends = friends ? 1 : 0;
        return p;
    }

    /**
     * Resolves the backend's numeric user id from the account's mobile number; befriend and
     * follows work with ids, not mobiles.
     */
    static int userId(String mobile) {
        return server().byMobile(mobile).userId;
    }

    /** a asks b for friendship and b agrees, in the IM service, as a friend request and its acceptance do; IM ends logged in as a again. */
    static void befriend(String a, String b) {
        // The order matters: the request is sent from a's session and accepted from b's, so each
        // step runs as the right party. The callbacks are null, so nothing waits on them.
        TIMManager.getInstance().login(a, "sig", null);
        TIMFriendshipManager.getInstance().addFriend(new TIMFriendRequest(b), null);
        TIMManager.getInstance().login(b, "sig", null);
        TIMFriendResponse agree = new TIMFriendResponse();
        agree.setIdentifier(a);
        agree.setResponseType(TIMFriendResponse.TIM_FRIEND_RESPONSE_AGREE_AND_ADD);
        TIMFriendshipManager.getInstance().doResponse(agree, null);
        // Logging back in as a leaves the IM session with the caller's own account, which
        // friendsFeed passes as a.
        TIMManager.getInstance().login(a, "sig", null);
        // Runs the main-looper work the IM calls queued, so the friendship exists before the next
        // screen loads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean follows(String fan, String author) {
        // The containsKey check comes first because an account that follows nobody has no entry,
        // and get would return null.
        return FriendRoutes.follows.containsKey(userId(fan)) && FriendRoutes.follows.get(userId(fan)).contains(userId(author));
    }

    static MainActivity logIn(String mobile) {
        // Logs out of IM first so the login screen starts a fresh session; the password matches
        // the one every test registers with.
        TIMManager.getInstance().logout(null);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_user, mobile);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_button);
        return follow(MainActivity.class);
    }

    /** The community tab's feed (hot or recommended) of a fresh main screen, once loaded. */
    static RecyclerView community(MainActivity main, boolean recommend) {
        // main_menu3 opens the community tab, whose pager holds the hot feed at page 0 and the
        // recommended feed at page 1.
        click(main, R.id.main_menu3);
        if (recommend) ((ViewPager) main.findViewById(R.id.three_view_pager)).setCurrentItem(1);
        return loaded(main.findViewById(recommend ? R.id.three_recommend_community_layout : R.id.three_hot_community_layout));
    }

    static RecyclerView loaded(View layout) {
        RecyclerView list = layout.findViewById(R.id.community_layout_recycler);
        // Polls until the adapter has at least one row; a feed that stays empty fails with "the
        // feed".
        waitUntil("the feed", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row at a position, scrolled into view. */
    static View rowAt(RecyclerView list, int i) {
        // RecyclerView binds only rows near the visible area, so the row is scrolled to and then
        // waited for until its view holder exists.
        list.scrollToPosition(i);
        waitUntil("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The first row showing the text. */
    static View row(RecyclerView list, String text) {
        // Scrolls through every position in order and returns the first row whose text contains
        // the given text. A title that is a substring of another title can therefore match the
        // earlier row. If nothing matches, it throws an AssertionError.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = rowAt(list, i);
            if (texts(v).contains(text)) return v;
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a view a second after the last action (the app ignores rapid repeats). */
    static void tap(View v) {
        // Advancing the main looper's clock by a second gets past the app's repeat guard.
        // assertTrue fails if the view has no click listener, and the final idle runs the work the
        // click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a post from the feed and waits for its detail to load. */
    static <T extends Activity> T open(RecyclerView list, String title, Class<T> screen, int titleId) {
        // The detail screen is taken from the activity the tap started, then polled until its
        // title view shows the title, which means the detail request has answered.
        tap(row(list, title));
        T detail = follow(screen);
        waitUntil("the detail", () -> title.equals(text(detail, titleId)));
        return detail;
    }

    static void media(String url) {
        // Registers the URL with the media-player shadow as 3000 ms long with no preparation
        // delay, so players on the detail screens can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    // the hot feed shows the adverts, then public posts with the most read first
    @Test
    public void hotFeed() {
        String author = newMobile();
        register(author, "热门作者", "abc123");
        // A read count of a million ranks this post above the fresh one in the hot feed.
        publish(author, 1, "读过万次", true, false).readCount = 1000000;
        publish(author, 1, "刚发的帖", true, false);
        // A second account is registered before the main screen launches, so the feed is viewed by
        // someone other than the author.
        register(newMobile(), "热门读者", "abc123");
        RecyclerView hot = community(launch(MainActivity.class), false);
        // Rows 0 and 1 come before the posts, so the first post is expected at position 2.
        assertTrue(texts(rowAt(hot, 0)).contains("广告"));
        String first = texts(rowAt(hot, 2));
        assertTrue(first, first.contains("热门作者") && first.contains("读过万次") && first.contains("浏览 1000000"));
    }

    // the recommended feed shows public posts newest first; posts shared only with friends stay out
    @Test
    public void recommendedFeed() {
        String author = newMobile();
        register(author, "推荐作者", "abc123");
        // The album is published before the article, so newest-first puts the article at position
        // 2 and the album at 3. The friends-only post must not appear between them.
        publish(author, 2, "早些的相册", true, false);
        publish(author, 1, "新近的文章", true, false);
        publish(author, 1, "只给好友", false, true);
        register(newMobile(), "推荐读者", "abc123");
        RecyclerView list = community(launch(MainActivity.class), true);
        assertTrue(texts(rowAt(list, 2)).contains("新近的文章"));
        assertTrue(texts(rowAt(list, 3)).contains("早些的相册"));
    }

    // pulling up loads the next page of each feed, though both feeds loaded their first page together
    @Test
    public void feedsPageOnTheirOwn() {
        String author = newMobile();
        register(author, "多产作者", "abc123");
        // Twelve posts, numbered 0 to 11, so the feeds hold more than one page of 10 rows.
        for (int i = 0; i < 12; i++) publish(author, 1, "第" + i + "篇", true, false);
        register(newMobile(), "翻页读者", "abc123");
        MainActivity main = launch(MainActivity.class);
        RecyclerView recommend = community(main, true);
        // The hot feed is only waited on, never scrolled or opened, so its first page must have
        // loaded together with the recommended one.
        RecyclerView hot = loaded(main.findViewById(R.id.three_hot_community_layout));
        assertEquals(10, recommend.getAdapter().getItemCount());
        assertEquals(10, hot.getAdapter().getItemCount());
        // The load-more control of the recommended feed only; autoLoadMore returns true when it
        // starts a load.
        SmartRefreshLayout more = main.findViewById(R.id.three_recommend_community_layout).findViewById(R.id.community_layout_srl);
        assertTrue(more.autoLoadMore());
        waitUntil("page 2", () -> recommend.getAdapter().getItemCount() > 10);
        // With two leading rows and newest first, the first page of ten holds posts 11 down to 4.
        // Row 10, the first of page 2, should therefore be post 3.
        assertTrue(texts(rowAt(recommend, 10)).contains("第3篇"));
    }

    // the friends' feed shows friends' and own posts shared with friends, not strangers'
    @Test
    public void friendsFeed() {
        String friend = newMobile(), stranger = newMobile(), me = newMobile();
        register(friend, "好友丙", "abc123");
        publish(friend, 1, "好友的动态", false, true);
        register(stranger, "路人丁", "abc123");
        publish(stranger, 1, "路人的动态", false, true);
        register(me, "小区住户", "abc123");
        publish(me, 1, "自己的动态", false, true);
        // IM identifiers are the backend user ids as strings, so the friendship is between the
        // same accounts the feed query uses.
        befriend(String.valueOf(userId(me)), String.valueOf(userId(friend)));
        MainActivity main = launch(MainActivity.class);
        // main_menu2 opens the friends' feed tab.
        click(main, R.id.main_menu2);
        RecyclerView list = loaded(main.findViewById(R.id.two_community_layout));
        // Exactly two rows: the friend's post and the viewer's own. The stranger's friends-only
        // post is excluded.
        assertEquals(2, list.getAdapter().getItemCount());
        View own = row(list, "自己的动态");
        // The viewer's own post hides the follow control, since one cannot follow oneself.
        assertEquals(View.GONE, own.findViewById(R.id.community_top_layout_care).getVisibility());
        assertTrue(texts(row(list, "好友的动态")).contains("好友丙"));
    }

    // follow and unfollow a post's author from the feed
    @Test
    public void followTheAuthor() {
        String author = newMobile();
        register(author, "被关注者", "abc123");
        // A read count of 20000 puts this post near the top of the hot feed so row finds it
        // quickly.
        publish(author, 1, "值得关注", true, false).readCount = 20000;
        String fan = newMobile();
        register(fan, "粉丝", "abc123");
        RecyclerView hot = community(launch(MainActivity.class), false);
        View care = row(hot, "值得关注").findViewById(R.id.community_top_layout_care);
        assertEquals("关注", ((TextView) care.findViewById(R.id.community_top_layout_care_tv)).getText().toString());
        tap(care);
        // Waits on the backend's follow map, not the label, so the server is known to have
        // recorded the follow.
        waitUntil("followed", () -> follows(fan, author));
        // The row is looked up again on each poll because the adapter may rebind it to a different
        // view when the label changes.
        waitUntil("the row shows it", () -> texts(row(hot, "值得关注")).contains("已关注"));
        // A second tap on the same control toggles the follow off again.
        tap(row(hot, "值得关注").findViewById(R.id.community_top_layout_care));
        waitUntil("unfollowed", () -> !follows(fan, author));
    }

    // open an article, an album, music and a video from the feed; each detail counts a read
    @Test
    public void openFeedPosts() {
        String author = newMobile();
        register(author, "多媒体作者", "abc123");
        CommunityRoutes.Post music = publish(author, 3, "一首歌", true, false);
        CommunityRoutes.Post video = publish(author, 4, "一段视频", true, false);
        CommunityRoutes.Post photo = publish(author, 2, "一本相册", true, false);
        CommunityRoutes.Post article = publish(author, 1, "一篇文章", true, false);
        // Both media URLs are registered so the music and video screens can prepare their players
        // in the test runtime.
        media(music.uriKey.get(0));
        media(video.uriKey.get(0));
        register(newMobile(), "观众", "abc123");
        RecyclerView list = community(launch(MainActivity.class), true);
        Activity a = open(list, "一篇文章", DynamicArticleDetailsActivity.class, R.id.article_details_title);
        assertEquals("一篇文章的内容", text(a, R.id.article_details_content));
        // The report control's text is read with its " |" separator removed, so only the label is
        // compared.
        assertEquals("举报", texts(a.findViewById(R.id.article_detail_edit)).replace(" |", ""));
        // The feed stays usable while detail screens pile on top, so each open goes back to the
        // same list.
        open(list, "一本相册", DynamicPhotoActivity.class, R.id.photo_details_title);
        open(list, "一首歌", DynamicMusicActivity.class, R.id.music_details_musicName);
        open(list, "一段视频", DynamicVideoActivity.class, R.id.video_detail_name);
        // Each detail screen counts one read on the backend's post; the article and the video are
        // checked.
        assertEquals(1, article.readCount);
        assertEquals(1, video.readCount);
    }

    // an image advert from the hot feed, a video advert from the recommended feed
    @Test
    public void adverts() {
        // Registers the recommended feed's advert video so its player can reach the preparing
        // state.
        media(FILES + "ad-travel.mp4");
        register(newMobile(), "看广告的人", "abc123");
        MainActivity main = launch(MainActivity.class);
        RecyclerView hot = community(main, false);
        tap(row(hot, "云家族印刷"));
        DynamicImageAdvDetailsActivity image = follow(DynamicImageAdvDetailsActivity.class);
        waitUntil("the advert", () -> text(image, R.id.dynamic_adv_org).equals("公司：云家族印刷"));
        assertEquals("联系电话：4008001234", text(image, R.id.dynamic_adv_mobile));
        // "1/2" is the index label of an image advert with two pictures, showing the first.
        assertEquals("1/2", text(image, R.id.dynamic_adv_image_index));
        ((ViewPager) main.findViewById(R.id.three_view_pager)).setCurrentItem(1);
        RecyclerView recommend = loaded(main.findViewById(R.id.three_recommend_community_layout));
        tap(row(recommend, "寻根旅行社"));
        DynamicVideoAdvDetailsActivity video = follow(DynamicVideoAdvDetailsActivity.class);
        waitUntil("the advert", () -> text(video, R.id.dynamic_video_company).equals("公司：寻根旅行社"));
        // An advert video shown in the foreground starts preparing as soon as its detail arrives.
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, advertPlayer(video).currentState);
        video.finish();
        // the advert opened again goes to the background before its answer arrives: the video does not start behind it
        BackendServer.Route detail = server().routeOf("/api/community/ads/detail");
        java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
        // The replacement blocks each detail request on the latch, for at most ten seconds, before
        // handing it to the real handler. This leaves time to send the screen to the background
        // first.
        server().route("/api/community/ads/detail", r -> {
            try {
                answer.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return detail.handle(r);
        });
        try {
            tap(row(recommend, "寻根旅行社"));
            // The started advert screen is built through the harness controller, so the test can
            // drive its lifecycle itself.
            org.robolectric.android.controller.ActivityController<DynamicVideoAdvDetailsActivity> left = screen(
                    DynamicVideoAdvDetailsActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Pausing and stopping happen before the latch opens, so the detail answer arrives
            // while the screen is stopped.
            left.pause().stop();
            answer.countDown();
            waitUntil("the advert behind", () -> text(left.get(), R.id.dynamic_video_company).equals("公司：寻根旅行社"));
            // The detail still fills in, but the player stays in its normal state and does not
            // start preparing.
            assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, advertPlayer(left.get()).currentState);
        } finally {
            // Restores the original route even when an assertion fails, so later tests get
            // immediate advert answers.
            server().route("/api/community/ads/detail", detail);
        }
    }

    /**
     * Looks up the advert screen's video player by its view id, so the tests can read its
     * currentState.
     */
    private static JCVideoPlayer advertPlayer(DynamicVideoAdvDetailsActivity screen) {
        return screen.findViewById(R.id.dynamic_video_advertising_details_media_player);
    }

    // share a post: WeChat, Moments and Weibo are not installed; an account without share rights is told so
    @Test
    public void sharePost() {
        String author = newMobile();
        register(author, "分享作者", "abc123");
        publish(author, 1, "要分享的", true, false);
        RecyclerView list = community(launch(MainActivity.class), true);
        // The expected message for grid positions 1 to 3; the first two targets share one message,
        // and position 0 is not tried.
        String[] absent = {"未安装微信客户端", "未安装微信客户端", "未安装微博客户端"};
        for (int target = 1; target <= 3; target++) {
            tap(row(list, "要分享的").findViewById(R.id.community_bottom_layout_share));
            GridView targets = dialog().findViewById(R.id.share_item);
            // A click at a grid position with a null view; the position is also passed as the id.
            targets.performItemClick(null, target, target);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(absent[target - 1], toast());
        }
        String barred = newMobile();
        register(barred, "无权分享", "abc123");
        // The share right is removed on the backend before the new main screen loads the profile.
        server().byMobile(barred).sharePermission = 0;
        list = community(launch(MainActivity.class), true);
        // Waits until the profile has copied the right into Vo.SHARE_PERMISSION. Otherwise the tap
        // could still see the value left by the previous account.
        waitUntil("the profile", () -> Vo.SHARE_PERMISSION == 0);
        tap(row(list, "要分享的").findViewById(R.id.community_bottom_layout_share));
        assertEquals("抱歉，您没有分享权限", toast());
    }

    // likes and comments on my post reach my community notices; a notice opens the post
    @Test
    public void communityNotices() {
        String author = newMobile();
        register(author, "被评者", "abc123");
        // A read count of 30000 lifts the post in the hot feed for the commenting account.
        publish(author, 1, "求点评", true, false).readCount = 30000;
        register(newMobile(), "点评者", "abc123");
        RecyclerView hot = community(launch(MainActivity.class), false);
        DynamicArticleDetailsActivity detail = open(hot, "求点评", DynamicArticleDetailsActivity.class, R.id.article_details_title);
        click(detail, R.id.comment_view_praise);
        type(detail, R.id.comment_view_input, "写得好");
        click(detail, R.id.comment_view_sendBtn);
        waitUntil("the comment", () -> texts(detail.findViewById(R.id.article_details_comment_view)).contains("写得好"));

        // Logs in as the author, because notices belong to the post's owner.
        MainActivity main = logIn(author);
        click(main, R.id.main_menu3);
        click(main, R.id.three_message);
        MessageActivity notices = follow(MessageActivity.class);
        RecyclerView items = notices.findViewById(R.id.message_item);
        // Exactly two notices are expected, one for the like and one for the comment.
        waitUntil("the notices", () -> items.getAdapter().getItemCount() == 2);
        // Both rows are joined because the notices' order is not fixed by the test.
        String shown = texts(rowAt(items, 0)) + texts(rowAt(items, 1));
        assertTrue(shown, shown.contains("评论了你") && shown.contains("评论:写得好") && shown.contains("赞了你"));
        // Tapping a notice should open the post's article screen, which follow asserts.
        tap(rowAt(items, 0).findViewById(R.id.message_item_background));
        follow(DynamicArticleDetailsActivity.class);
    }

    // report a post: a reason is needed; a second report of the same post is refused
    @Test
    public void reportPost() {
        String author = newMobile();
        register(author, "被举报者", "abc123");
        publish(author, 1, "可疑内容", true, false).readCount = 40000;
        register(newMobile(), "举报人", "abc123");
        RecyclerView hot = community(launch(MainActivity.class), false);
        DynamicArticleDetailsActivity detail = open(hot, "可疑内容", DynamicArticleDetailsActivity.class, R.id.article_details_title);
        for (int round = 0; round < 2; round++) {
            click(detail, R.id.article_detail_edit);
            ComplaintArticleActivity report = follow(ComplaintArticleActivity.class);
            GridView reasons = report.findViewById(R.id.complaint_item);
            // Waits until all six reasons are loaded, so the picked position exists.
            waitUntil("the reasons", () -> reasons.getAdapter().getCount() == 6);
            if (round == 0) {
                // Confirming with no reason picked only shows a toast and keeps the screen open.
                click(report, R.id.complaint_confirm);
                assertEquals("请选择其中一项", toast());
            }
            // getView builds a row view for reason 3 from the adapter, and the test taps its
            // background to select that reason.
            tap(reasons.getAdapter().getView(3, null, reasons).findViewById(R.id.complaint_article_item_back));
            click(report, R.id.complaint_confirm);
            if (round == 0) {
                // The first report is accepted and the report screen closes.
                waitUntil("reported", report::isFinishing);
            } else {
                // The second report of the same post is refused by the server and shows a toast.
                waitForToast("您已举报过该内容，请等待处理");
            }
        }
    }

    // like and dislike on the detail screen toggle, counted by the server
    @Test
    public void likeAndDislike() {
        String author = newMobile();
        register(author, "被赞者", "abc123");
        CommunityRoutes.Post post = publish(author, 1, "点赞对象", true, false);
        post.readCount = 50000;
        String fan = newMobile();
        register(fan, "点赞者", "abc123");
        DynamicArticleDetailsActivity detail = open(community(launch(MainActivity.class), false), "点赞对象",
                DynamicArticleDetailsActivity.class, R.id.article_details_title);
        click(detail, R.id.comment_view_praise);
        // The counters show the backend's totals; the test polls them as text until the answer is
        // back.
        waitUntil("liked", () -> "1".equals(text(detail, R.id.comment_view_praise_text)));
        click(detail, R.id.comment_view_oppose);
        waitUntil("disliked", () -> "1".equals(text(detail, R.id.comment_view_oppose_text)));
        // Liking and disliking are independent: the account ends in both the like and dislike
        // sets.
        assertTrue(post.ups.contains(userId(fan)) && post.downs.contains(userId(fan)));
        click(detail, R.id.comment_view_praise);
        waitUntil("like withdrawn", () -> "0".equals(text(detail, R.id.comment_view_praise_text)));
        assertFalse(post.ups.contains(userId(fan)));
        // 赞 and 踩 tapped before either answer is back: each answer counts for its own button
        detail.findViewById(R.id.comment_view_praise).performClick();
        detail.findViewById(R.id.comment_view_oppose).performClick();
        // From like 0 and dislike 1, each button toggles its own state, giving like 1 and dislike
        // 0. Answers applied to the wrong button would show other counts.
        waitUntil("liked, dislike withdrawn", () -> "1".equals(text(detail, R.id.comment_view_praise_text))
                && "0".equals(text(detail, R.id.comment_view_oppose_text)));
        assertTrue(post.ups.contains(userId(fan)) && !post.downs.contains(userId(fan)));
    }

    // comment, reply, like a comment, delete the own reply and comment
    @Test
    public void comments() {
        String author = newMobile();
        register(author, "楼主", "abc123");
        publish(author, 1, "来评论吧", true, false).readCount = 60000;
        register(newMobile(), "评论者", "abc123");
        DynamicArticleDetailsActivity detail = open(community(launch(MainActivity.class), false), "来评论吧",
                DynamicArticleDetailsActivity.class, R.id.article_details_title);
        ListView list = detail.findViewById(R.id.article_details_comment_view);
        click(detail, R.id.comment_view_sendBtn);
        // The text contains < and > so the test can check it is shown as typed.
        type(detail, R.id.comment_view_input, "1<2 第一条评论");
        click(detail, R.id.comment_view_sendBtn);
        waitUntil("the comment", () -> texts(list).contains("评论　1") && texts(list).contains("1<2 第一条评论"));

        tap(commentRow(list).findViewById(R.id.comment_list_item_reply));
        // Tapping reply puts the commenter's name into the input hint as the reply target.
        assertEquals("回复评论者:", ((TextView) detail.findViewById(R.id.comment_view_input)).getHint().toString());
        type(detail, R.id.comment_view_input, "3>2 自己回复");
        click(detail, R.id.comment_view_sendBtn);
        waitUntil("the reply", () -> texts(list).contains("3>2 自己回复"));
        // After the reply is sent, the hint returns to the plain comment prompt.
        assertEquals("写评论", ((TextView) detail.findViewById(R.id.comment_view_input)).getHint().toString());

        tap(commentRow(list).findViewById(R.id.comment_list_item_praise_background));
        waitUntil("the comment liked", () -> "1".equals(((TextView) commentRow(list).findViewById(R.id.comment_list_item_praise_text)).getText().toString().trim()));

        ListView replies = commentRow(list).findViewById(R.id.comment_list_item_reply_item);
        // getView builds the first reply's row from the reply list's adapter, and a long press on
        // it opens the delete dialog.
        replies.getAdapter().getView(0, null, replies).findViewById(R.id.comment_list_item_item_content).performLongClick();
        // Confirming the dialog deletes the reply. The comment itself is then deleted the same
        // way, reply first.
        tap(dialog().findViewById(R.id.comment_list_view_dialog_config));
        waitUntil("the reply deleted", () -> !texts(list).contains("3>2 自己回复"));
        commentRow(list).findViewById(R.id.comment_list_item_background).performLongClick();
        tap(dialog().findViewById(R.id.comment_list_view_dialog_config));
        waitUntil("the comment deleted", () -> !texts(list).contains("1<2 第一条评论"));
    }

    /** The first comment's row (after the header). */
    static View commentRow(ListView list) {
        // Gives the list 100 ms of main-looper time to lay out its rows before scanning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scans only the rows the ListView has attached and returns the first that has the comment
        // background. The header lacks that view, so it is skipped; with no such row it throws an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(R.id.comment_list_item_background) != null) return v;
        }
        throw new AssertionError("no comment row in " + texts(list));
    }
}
