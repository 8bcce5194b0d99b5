/*
 * End-to-end tests for chat and groups: each test registers fresh accounts through the app's own
 * registration screens, then logs them in one after another on the same Robolectric device and
 * drives screens by finding visible text and tapping the nearest clickable ancestor. IM state that
 * a second user would normally create (friend requests, groups, join requests, messages) is set up
 * directly through the TIM SDK, with imAs switching which user the SDK acts for before each call.
 * Results are checked on screen and by querying the SDK's managers, and every wait goes through
 * waitUntil, which idles the main looper so posted replies land before an assertion. Because
 * account, login and imAs each change who is current, the order of calls in a test decides whose
 * view the screens and SDK queries show.
 */
package com.elnero.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.SeekActivity;
import com.elnero.cloud.activity.SystemNotificationActivity;
import com.elnero.cloud.activity.dynamic.DynamicArticleDetailsActivity;
import com.elnero.cloud.share.IMMessageManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.activity.friend.FriendAddFriendActivity;
import com.elnero.cloud.activity.friend.ImFriendSource;
import com.elnero.cloud.activity.inform.InformActivity;
import com.elnero.cloud.activity.inform.InformConsentGroupActivity;
import com.elnero.cloud.activity.friend.FriendAddActivity;
import com.elnero.cloud.activity.friend.GroupDetailActivity;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoActivity;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupIntroActivity;
import com.tencent.imsdk.IMBackend;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat and groups: two or three accounts, each logging in on the same device in turn. */
public class ChatGroupTest extends AppTest {

    /**
     * One password for every account the tests make, so login(id) needs only the account's handNum
     * to log it back in.
     */
    private static final String PASSWORD = "chat1234";

    /** A fresh account (left logged in on MainActivity) and its IM id. */
    private static String account(String name) {
        // newMobile counts up from a start taken from the clock, so each call in this JVM gives a
        // different number and registration never meets an existing account.
        String mobile = newMobile();
        register(mobile, name, PASSWORD);
        settle();
        // The IM identifier is the backend's numeric userId as text, not the handNum typed at
        // login; user(id) parses it back to find the record.
        return String.valueOf(server().byMobile(mobile).userId);
    }

    private static BackendServer.User user(String id) {
        // The users map is keyed by the int userId, so the id must be the numeric text account()
        // returned.
        return server().users.get(Integer.parseInt(id));
    }

    /** Logs the account in through LoginActivity and returns the main screen. */
    private static MainActivity login(String id) {
        // logIn settles pending requests and logs IM out before LoginActivity runs, so the
        // previous account's replies cannot reach the new session.
        return logIn(user(id).handNum, PASSWORD);
    }


    /**
     * The friend tab's list once it holds the friend (its group counts it); going to the tab again reloads it,
     * as a late reply to an earlier account's screen can leave the shared list behind.
     */
    private static View friendList(MainActivity main, String friend) {
        View list = main.findViewById(R.id.one_friend_item);
        // Each poll that misses the friend clicks tab one then tab two, and each click first
        // advances the looper one second, so a reload is started on every turn until the 15-second
        // wall-clock limit.
        waitUntil(friend + " in the friend list", () -> {
            if (containsFriend(friend)) return true;
            click(main, R.id.view_group_one);
            click(main, R.id.view_group_two);
            return false;
        });
        // the reloads that the tab clicks started finish first: each replaces the groups' friend lists
        settle();
        // A second pass waits for requests that replies delivered by the first pass started in
        // turn, so the list is stable when returned.
        settle();
        return list;
    }

    private static boolean containsFriend(String name) {
        // Reads the fragment's static friendList, the list shared by every MainActivity alive in
        // the JVM; groups with a null list are skipped and names must match exactly.
        for (com.elnero.cloud.fragment.bean.FriendBean g : com.elnero.cloud.fragment.home.FriendFragment.friendList) {
            if (g.getList() != null) for (com.elnero.cloud.fragment.bean.FriendListBean f : g.getList()) {
                if (name.equals(f.getName())) return true;
            }
        }
        return false;
    }

    /** Makes a and b friends in IM, as the friend request and its acceptance do. */
    private static void friends(String a, String b) {
        // The request must exist in IM as a before b answers it; both calls pass null callbacks,
        // so their outcome is only seen through later queries.
        imAs(a);
        TIMFriendshipManager.getInstance().addFriend(new TIMFriendRequest(b), null);
        imAs(b);
        TIMFriendResponse r = new TIMFriendResponse();
        r.setIdentifier(a);
        r.setResponseType(TIMFriendResponse.TIM_FRIEND_RESPONSE_AGREE_AND_ADD);
        TIMFriendshipManager.getInstance().doResponse(r, null);
        // Delivers the SDK's posted callbacks so the friendship exists before the caller
        // continues; the SDK is left acting as b.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void imAs(String id) {
        // Logs the SDK in as id with a fixed signature and no callback; the idle lets the login
        // finish before the next SDK call is made for this user.
        TIMManager.getInstance().login(id, "sig", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible TextView under root whose text contains text (waits for it). */
    static TextView find(View root, String text) {
        // A one-element array carries the match out of the lambda, which may only capture
        // effectively final locals.
        final TextView[] found = new TextView[1];
        // The failure message is built once, from the texts root shows when the wait starts, not
        // when it times out.
        waitUntil("\"" + text + "\" in " + texts(root), () -> (found[0] = search(root, text)) != null);
        return found[0];
    }

    private static TextView search(View v, String text) {
        // Hidden or gone subtrees are pruned, and children are searched in index order depth
        // first, so the first match in that order wins; contains means "2" matches any text
        // holding that digit.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = search(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the row or button that shows text (its nearest clickable ancestor). */
    static void tap(View root, String text) {
        // The text must sit under a view with a click listener; the loop walks parent by parent
        // until it reaches one, so the nearest clickable ancestor gets the click.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // A second of looper time passes before the click, as in AppHarness.click, because the app
        // ignores rapid repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View root(Activity a) {
        // The decor view spans the whole window, title bar included, so find and tap see every
        // visible text of the screen.
        return a.getWindow().getDecorView();
    }

    /** Types into the chat's input bar and sends. */
    private static void send(Activity chat, String text) {
        // The text is set directly, with no key events, before the send button is clicked.
        type(chat, R.id.chat_message_input, text);
        click(chat, R.id.chat_send_btn);
    }

    // a friend request puts the requests row first in the conversation list; it opens the inbox
    @Test
    public void requestsRowOpensTheInbox() {
        // The recipient is registered first; after the second account() the requester is the one
        // left logged in, so the add screen sends as a.
        String b = account("收件人");
        String a = account("请求者");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendAddFriendActivity.class)
                .putExtra("usid", b).putExtra("source", ImFriendSource.EXACT);
        FriendAddFriendActivity add = launch(FriendAddFriendActivity.class, intent);
        click(add, R.id.friend_add_friend_send);
        // The request has to be pending, not accepted: a still has no IM friends and b has an
        // unread pendency; pending() switches the SDK to b on every poll.
        waitUntil("the request", () -> IMBackend.friends(a).isEmpty() && pending(b));
        // A direct IM text from a to b, so b's conversation list gets a message row beside the
        // requests row.
        IMBackend.sendText(a, b, false, "在吗");

        MainActivity main = login(b);
        View list = main.findViewById(R.id.chat_conversation_layout);
        find(list, "请求者请求加你为好友");
        find(list, "在吗");
        tap(list, "好友申请");
        InformActivity inform = follow(InformActivity.class);
        // The inbox opened from this row is started with type 4 in its intent.
        assertEquals(4, inform.getIntent().getIntExtra("type", 0));
        find(root(inform), "请求者");
    }

    private static boolean pending(String to) {
        // Left false when onError fires or no callback arrives by the idle below.
        final boolean[] has = new boolean[1];
        // Side effect: the SDK stays logged in as to after this check.
        imAs(to);
        TIMFriendshipManager.getInstance().getPendencyList(new com.tencent.imsdk.friendship.TIMFriendPendencyRequest(),
                new TIMValueCallBack<com.tencent.imsdk.friendship.TIMFriendPendencyResponse>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(com.tencent.imsdk.friendship.TIMFriendPendencyResponse r) {
                        has[0] = r.getUnreadCnt() > 0;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return has[0];
    }

    // A opens the chat from the friend list and sends; B finds it in the conversation list and answers
    @Test
    public void oneToOneChat() {
        String a = account("甲方");
        String b = account("乙方");
        // The friendship is made in IM before a logs in, so the friend list loads with b already
        // present.
        friends(a, b);

        MainActivity main = login(a);
        View friendList = friendList(main, "乙方");
        // The group row is tapped before the friend's row, which is then found inside the same
        // list view.
        tap(friendList, "朋友");
        tap(friendList, "乙方");
        IMChatActivity chat = follow(IMChatActivity.class);
        find(root(chat), "乙方");
        send(chat, "你好乙方");
        // The sent text must appear in the message list of the same chat, not only in the input
        // bar.
        find(chat.findViewById(R.id.chat_message_layout), "你好乙方");

        // b's conversation list gets the row from the IM message a sent; its preview holds the
        // message text.
        main = login(b);
        View conversations = main.findViewById(R.id.chat_conversation_layout);
        find(conversations, "你好乙方");
        tap(conversations, "甲方");
        chat = follow(IMChatActivity.class);
        find(chat.findViewById(R.id.chat_message_layout), "你好乙方");
        send(chat, "收到");

        // Back as a, the row is found by b's reply, which is now the conversation's last message.
        conversations = login(a).findViewById(R.id.chat_conversation_layout);
        tap(conversations, "收到");
        View messages = follow(IMChatActivity.class).findViewById(R.id.chat_message_layout);
        find(messages, "你好乙方");
        find(messages, "收到");
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity started) {
        // If the picked screen did not finish, the message shows its texts and the latest toast to
        // tell why.
        assertTrue("still open: " + texts(started.getWindow().getDecorView()) + ", toast " + toast(), started.isFinishing());
        // Robolectric does not hand results back by itself; receiveResult matches the started
        // intent to the caller's request and calls its onActivityResult with the result code and
        // data.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A group that owner creates in IM with the members, as GroupFragment does; returns its id. */
    static String group(String owner, String name, String... members) {
        // Public groups let strangers apply; findAGroupAndApply uses a Private one to see the
        // refusal.
        return typedGroup("Public", owner, name, members);
    }

    private static String typedGroup(String type, String owner, String name, String... members) {
        imAs(owner);
        // The owner is made the SDK's current user first, since the group is created as whoever is
        // logged in.
        TIMGroupManager.CreateGroupParam p = new TIMGroupManager.CreateGroupParam(type, name);
        java.util.List<TIMGroupMemberInfo> list = new java.util.ArrayList<>();
        for (String m : members) list.add(new TIMGroupMemberInfo(m));
        p.setMembers(list);
        final String[] id = new String[1];
        TIMGroupManager.getInstance().createGroup(p, new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
                fail(desc);
            }

            public void onSuccess(String s) {
                id[0] = s;
            }
        });
        // The callback is delivered on this idle; if it has not run, id[0] stays null and the
        // caller gets null.
        shadowOf(Looper.getMainLooper()).idle();
        return id[0];
    }

    // the picker refuses an empty choice; the group gets the server's id, the picked friends and a tip
    @Test
    public void createGroupWithThePicker() {
        String b = account("组员乙");
        String c = account("组员丙");
        String a = account("群主");
        friends(a, b);
        friends(a, c);
        MainActivity main = login(a);
        View groups = main.findViewById(R.id.one_group_item);
        click(main, R.id.group_crate);
        FriendSelectedActivity picker = follow(FriendSelectedActivity.class);
        click(picker, R.id.friend_select_confirm);
        // With nothing picked, confirm only shows this toast and leaves the picker open.
        assertEquals("至少选择一位好友", toast());
        tap(root(picker), "朋友");
        tap(root(picker), "组员乙");
        click(picker, R.id.friend_select_confirm);
        returnResult(main, picker);

        // Group ids are the owner's handNum, a dash and the server's running count, so handNum
        // 123456 gives 123456-1 here and 123456-2 for the second group.
        String id = user(a).handNum + "-1";
        // The group name is made from the owner's and the picked friends' nicknames joined by the
        // list mark.
        find(groups, "群主、组员乙");
        TIMGroupDetailInfo info = TIMGroupManager.getInstance().queryGroupInfo(id);
        assertEquals("群主、组员乙", info.getGroupName());
        // Two members: the owner and the one friend picked.
        assertEquals(2, info.getMemberNum());
        assertEquals(a, info.getGroupOwner());
        TIMMessage tip = TIMManager.getInstance().getConversation(TIMConversationType.Group, id).getLastMsg();
        // The group's last message is a custom tip whose data bytes read as the creation marker.
        assertEquals("group_create", new String(((com.tencent.imsdk.TIMCustomElem) tip.getElement(0)).getData()));

        // a second group: the next number from the server; the name stops at seven characters
        click(main, R.id.group_crate);
        picker = follow(FriendSelectedActivity.class);
        tap(root(picker), "朋友");
        tap(root(picker), "组员乙");
        tap(root(picker), "组员丙");
        click(picker, R.id.friend_select_confirm);
        returnResult(main, picker);
        // The second group is created after a reply from the server, so the test waits until IM
        // knows the new id.
        waitUntil("the second group", () -> TIMGroupManager.getInstance().queryGroupInfo(user(a).handNum + "-2") != null);
        info = TIMGroupManager.getInstance().queryGroupInfo(user(a).handNum + "-2");
        // With three members the name comes out the same as the first group's two-member name.
        assertEquals("群主、组员乙", info.getGroupName());
        assertEquals(3, info.getMemberNum());
    }

    // the group list opens the group chat; a member finds the message and answers
    @Test
    public void groupChat() {
        String b = account("群友");
        String a = account("发起人");
        // The group and its member b are set up in IM before a logs in, so the group tab loads it.
        String id = group(a, "周末爬山", b);

        MainActivity main = login(a);
        click(main, R.id.view_group_three);
        View groups = main.findViewById(R.id.one_group_item);
        // Any visible text containing 2 satisfies this, such as the two-member count.
        find(groups, "2");
        tap(groups, "周末爬山");
        IMChatActivity chat = follow(IMChatActivity.class);
        find(root(chat), "周末爬山");
        // The transfer action in the chat's extra panel stays hidden in a group chat.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_action_transfer).getVisibility());
        send(chat, "周六八点集合");

        main = login(b);
        find(main.findViewById(R.id.chat_conversation_layout), "周六八点集合");
        click(main, R.id.view_group_three);
        tap(main.findViewById(R.id.one_group_item), "周末爬山");
        chat = follow(IMChatActivity.class);
        find(chat.findViewById(R.id.chat_message_layout), "周六八点集合");
        send(chat, "好的");
        // After b answers, the SDK is switched back to a to read the newest message of the group's
        // conversation.
        imAs(a);
        final String[] last = new String[1];
        // getMessage with a count of 1 and no start message returns the latest one, so index 0 is
        // b's reply.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, id).getMessage(1, null,
                new TIMValueCallBack<java.util.List<TIMMessage>>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(java.util.List<TIMMessage> msgs) {
                        last[0] = ((TIMTextElem) msgs.get(0).getElement(0)).getText();
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("好的", last[0]);
    }

    /** The next screen the app starts (not created: its own loading belongs to another area). */
    static Intent started(Class<?> type) {
        // Unlike follow, the intent is consumed and checked but no activity is created, so the
        // target's own loading never runs.
        final Intent[] next = new Intent[1];
        waitUntil("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** POSTs a form to the backend stand-in as the app does (through the proxy setting); returns the reply. */
    static String post(String path, String form) throws Exception {
        // Writing to the output stream makes HttpURLConnection send a POST; the connection goes
        // through the proxy that server() set up.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://203.0.113.10:9501" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The reply is read whole as UTF-8; an error status would make getInputStream throw
        // instead.
        return new String(readAll(c.getInputStream()), "UTF-8");
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // notices from "admin" (an operators' notice, a family-tree change another user's action sent)
    @Test
    public void systemNotifications() throws Exception {
        String b = account("操作人");
        String a = account("收通知");
        // A custom message from admin, as the operators' notice arrives, with its payload as JSON
        // text.
        IMBackend.sendCustom("admin", a, false, "6", "{\"content\":\"今晚零点系统维护\"}", "系统通知");
        // The token belongs to b, so the server sends the notice as b's action, addressed to a's
        // userId with msgType 504.
        String reply = post("/api/im/sendMsg", "token=" + server().newToken(user(b)) + "&userId=" + a
                + "&title=您有一条新消息&content=操作人已经断开了关系，家谱已经发生了变化&msgType=504");
        assertTrue(reply, reply.contains("\"statusCode\":1"));
        // An unknown token is refused with the login-expired message.
        assertTrue(post("/api/im/sendMsg", "token=x&userId=" + a + "&msgType=504").contains("登录已失效"));

        View list = login(a).findViewById(R.id.chat_conversation_layout);
        tap(list, "admin");
        View notices = root(follow(SystemNotificationActivity.class));
        find(notices, "今晚零点系统维护");
        // The msgType 504 notice is shown under its own heading, followed by the content b's
        // request carried.
        find(notices, "家谱变更通知");
        find(notices, "操作人已经断开了关系");
    }

    // the search box finds friends by name or number and opens the chat
    @Test
    public void searchContacts() {
        String b = account("张小明");
        String c = account("李大力");
        String a = account("搜索者");
        friends(a, b);
        friends(a, c);
        MainActivity main = login(a);
        click(main, R.id.chat_seek);
        SeekActivity seek = follow(SeekActivity.class);
        View results = seek.findViewById(R.id.seek_item);
        // Typing is repeated on every poll, so a search that ran before the friends had loaded is
        // run again.
        waitUntil("a match", () -> {
            type(seek, R.id.seek_input, "小明");
            return search(results, "张小明") != null;
        });
        // A name search lists only the friend whose name matches.
        assertNull(search(results, "李大力"));
        // Typing c's handNum finds c by number.
        type(seek, R.id.seek_input, user(c).handNum);
        find(results, "李大力");
        type(seek, R.id.seek_input, "王");
        // With no match the empty-result text shows.
        assertEquals("没有该好友", text(seek, R.id.seek_null_tv));
        type(seek, R.id.seek_input, "小明");
        tap(results, "张小明");
        IMChatActivity chat = follow(IMChatActivity.class);
        find(root(chat), "张小明");
        // The chat is started for b's IM id, the userId text account() returned.
        assertEquals(b, ((ChatInfo) chat.getIntent().getSerializableExtra("chatInfo")).getId());
    }

    // a photo sent to a friend from the viewer, and a shared post that opens its detail screen
    @Test
    public void shareToAFriend() {
        String b = account("收分享");
        String a = account("分享者");
        friends(a, b);
        MainActivity main = login(a);
        // Waits for b to be listed, so the picker opened later shows b.
        friendList(main, "收分享");
        String url = "http://203.0.113.10:9901/files/photo.png";
        // The viewer gets a one-item ArrayList of picture URLs served by the test backend.
        PhotoViewerActivity viewer = launch(PhotoViewerActivity.class,
                new Intent(main, PhotoViewerActivity.class).putExtra("list", new java.util.ArrayList<>(Collections.singletonList(url))));
        longPressImage(root(viewer));
        // The long press opens a dialog whose send-to-friend option starts the picker.
        dialog().findViewById(R.id.dynamic_picture_details_dialog_friend).performClick();
        FriendSelectedActivity picker = follow(FriendSelectedActivity.class);
        tap(root(picker), "朋友");
        tap(root(picker), "收分享");
        click(picker, R.id.friend_select_confirm);
        // The result goes back to the viewer, not to main, since the viewer started the picker.
        returnResult(viewer, picker);
        // the feed's share dialog, after the same picker, hands the post to IMMessageManager
        IMMessageManager.getInstance().buildShareMessage(b, 77, 1, "清明祭祖", "", "");
        shadowOf(Looper.getMainLooper()).idle();

        tap(login(b).findViewById(R.id.chat_conversation_layout), "分享者");
        View messages = follow(IMChatActivity.class).findViewById(R.id.chat_message_layout);
        find(messages, "查看详情");
        // The photo message is found by its image view id once the picture has loaded into the
        // list.
        waitUntil("the photo", () -> image(messages) != null);
        tap(messages, "清明祭祖");
        Intent detail = started(DynamicArticleDetailsActivity.class);
        // The share carries post id 77 and the sharer's userId, and both reach the detail screen's
        // intent.
        assertEquals(77, detail.getIntExtra("id", 0));
        assertEquals(Integer.parseInt(a), detail.getIntExtra("usid", 0));
    }


    private static void longPressImage(View v) {
        android.widget.ImageView img = image(v);
        assertNotNull(img);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of looper time passes first, as for clicks, so the app does not take the press
        // as a repeat.
        img.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible ImageView with a long-click or image-message role under v. */
    private static android.widget.ImageView image(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // An image matches when it is long-clickable, as in the photo viewer, or is the
        // image-message body in a chat.
        if (v instanceof android.widget.ImageView && (v.isLongClickable() || v.getId() == R.id.msg_body_iv)) {
            return (android.widget.ImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ImageView t = image(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String owner(String groupId) {
        // Reads the owner from the SDK's group info, as seen by whoever the SDK is logged in as.
        return TIMGroupManager.getInstance().queryGroupInfo(groupId).getGroupOwner();
    }

    private static boolean member(String groupId, String user) {
        // Stays false when onError fires or no callback arrives by the idle; otherwise ORs a match
        // over every member.
        final boolean[] in = new boolean[1];
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<java.util.List<TIMGroupMemberInfo>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(java.util.List<TIMGroupMemberInfo> list) {
                for (TIMGroupMemberInfo m : list) in[0] |= m.getUser().equals(user);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return in[0];
    }

    /** Opens the group's chat from the group tab and its profile from the chat's title bar. */
    private static GroupInfoActivity groupProfile(MainActivity main, String name) {
        // The third tab lists groups; the chat's title-bar button opens the group's profile.
        click(main, R.id.view_group_three);
        tap(main.findViewById(R.id.one_group_item), name);
        IMChatActivity chat = follow(IMChatActivity.class);
        click(chat, R.id.page_title_right_group);
        return follow(GroupInfoActivity.class);
    }

    /** Finds a group by name on the find page (FriendAddActivity, second tab) and opens it. */
    private static GroupDetailActivity findGroup(String key, String name) {
        FriendAddActivity add = launch(FriendAddActivity.class);
        // The group tab is chosen before searching; the key is typed into that tab's input and
        // searched by its button.
        click(add, R.id.friend_add_group);
        type(add, R.id.friend_group_seek_input, key);
        click(add, R.id.friend_add_group_button);
        tap(add.findViewById(R.id.friend_add_group_item), name);
        return follow(GroupDetailActivity.class);
    }

    // a group found by name shows its details; applying leaves a request; a private group refuses
    @Test
    public void findAGroupAndApply() {
        String a = account("书友会长");
        String id = group(a, "周末读书会");
        // A private group with the same owner, created before c exists; c's registration then
        // leaves c logged in for the searches.
        String closed = typedGroup("Private", a, "家族读书群");
        String c = account("想加入");

        GroupDetailActivity detail = findGroup("读书", "周末读书会");
        // The applicant count shown contains 1.
        assertTrue(text(detail, R.id.group_apply_num).contains("1"));
        click(detail, R.id.group_apply_button);
        waitForToast("加群申请已发送，请等待审核！");
        // After applying, the button is disabled so the request cannot be sent twice.
        assertFalse(detail.findViewById(R.id.group_apply_button).isEnabled());
        // Applying alone does not add c; the owner must accept.
        assertFalse(member(id, c));
        imAs(a);
        final String[] request = new String[1];
        TIMGroupManager.getInstance().getGroupPendencyList(new TIMGroupPendencyGetParam(),
                new TIMValueCallBack<TIMGroupPendencyListGetSucc>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(TIMGroupPendencyListGetSucc r) {
                        request[0] = r.getPendencies().get(0).getFromUser() + " " + r.getPendencies().get(0).getRequestMsg();
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // The pending request names c's IM id and a message made from c's nickname and the request
        // text.
        assertEquals(c + " 想加入申请加入群组", request[0]);

        imAs(c);
        // The private group is searched by its id, the key typed into the search box.
        detail = findGroup(closed, "家族读书群");
        click(detail, R.id.group_apply_button);
        waitForToast("私有群禁止加入");
    }

    // the owner's inbox lists join requests; one is accepted from its page, one refused from the list
    @Test
    public void handleGroupJoinRequests() {
        String c = account("申请甲");
        String d = account("申请乙");
        String a = account("合唱团长");
        String id = group(a, "社区合唱团");
        imAs(c);
        // Each applicant applies as the SDK's current user, so imAs precedes each call; the null
        // callbacks leave errors unseen.
        TIMGroupManager.getInstance().applyJoinGroup(id, "申请甲申请加入群组", null);
        imAs(d);
        TIMGroupManager.getInstance().applyJoinGroup(id, "申请乙申请加入群组", null);

        View list = login(a).findViewById(R.id.chat_conversation_layout);
        find(list, "申请加入群组");
        tap(list, "群组申请");
        InformActivity inform = follow(InformActivity.class);
        View requests = inform.findViewById(R.id.inform_item);
        find(requests, "申请乙");
        tap(requests, "申请甲申请加入群组");
        InformConsentGroupActivity consent = follow(InformConsentGroupActivity.class);
        assertEquals("申请加入 社区合唱团", text(consent, R.id.inform_consent_group_desc));
        click(consent, R.id.inform_consent_group_confirm);
        // Confirming waits for the server before the page finishes, so its result is returned only
        // after that.
        waitUntil("the page to close", consent::isFinishing);
        returnResult(inform, consent);
        assertTrue(member(id, c));
        // The accepted request leaves the inbox list.
        assertNull(search(requests, "申请甲申请加入群组"));

        // The refuse button sits in the row's layout, so the walk climbs from the text to the
        // first ancestor holding it.
        View row = find(requests, "申请乙申请加入群组");
        while (row.findViewById(R.id.inform_item_refuse) == null) row = (View) row.getParent();
        row.findViewById(R.id.inform_item_refuse).performClick();
        waitUntil("the refused row to go", () -> search(requests, "申请乙") == null);
        assertFalse(member(id, d));
    }

    // the owner hands the group to a member (nothing happens before one is picked)
    @Test
    public void transferGroupOwnership() {
        String b = account("新群主");
        String a = account("老群主");
        String id = group(a, "校友群", b);
        GroupInfoActivity profile = groupProfile(login(a), "校友群");
        tap(root(profile), "转让群主");
        View page = profile.findViewById(R.id.group_make_over_view);
        View handOver = page.findViewById(R.id.page_title_right_group);
        // The latest dialog is kept so the next check can see that clicking with no member picked
        // opens none.
        android.app.Dialog before = dialog();
        handOver.performClick();
        assertSame(before, dialog());
        // The current owner is not offered as a new owner.
        assertNull(search(page, "老群主"));
        tap(page, "新群主");
        handOver.performClick();
        dialog().findViewById(R.id.pop_up_window_inquiry_confirm).performClick();
        // The transfer completes asynchronously, so the owner read from IM is polled until it is
        // b.
        waitUntil("the new owner", () -> b.equals(owner(id)));
        // On success the transfer page is removed from the profile's view tree.
        waitUntil("the profile again", () -> profile.findViewById(R.id.group_make_over_view) == null);
        // Once the owner has changed, the transfer entry is hidden for a.
        assertEquals(View.GONE, profile.findViewById(R.id.group_info_make_over).getVisibility());
    }

    // members read the intro; the owner writes it and the profile shows it
    @Test
    public void viewAndEditTheGroupIntro() {
        String b = account("普通成员");
        String a = account("简介群主");
        String id = group(a, "摄影小组", b);

        GroupInfoActivity profile = groupProfile(login(b), "摄影小组");
        tap(root(profile), "群简介");
        Activity intro = follow(GroupIntroActivity.class);
        // A member sees the placeholder text and no save button.
        assertEquals("还未设置群简介哦~~", text(intro, R.id.input_view_edit));
        assertEquals(View.GONE, intro.findViewById(R.id.group_intro_button).getVisibility());

        profile = groupProfile(login(a), "摄影小组");
        tap(root(profile), "群简介");
        intro = follow(GroupIntroActivity.class);
        type(intro, R.id.input_view_edit, "每月一次外拍");
        click(intro, R.id.group_intro_button);
        waitUntil("the intro saved", intro::isFinishing);
        // The saved intro is stored in the group's IM info.
        assertEquals("每月一次外拍", TIMGroupManager.getInstance().queryGroupInfo(id).getGroupIntroduction());
        // The earlier profile, still open behind the intro page, shows the new text.
        find(root(profile), "每月一次外拍");
    }
}
