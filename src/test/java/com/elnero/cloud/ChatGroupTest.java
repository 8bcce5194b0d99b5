package com.elnero.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.activity.friend.FriendAddFriendActivity;
import com.elnero.cloud.activity.friend.ImFriendSource;
import com.elnero.cloud.activity.inform.InformActivity;
import com.tencent.imsdk.IMBackend;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat and groups (C1-C6, G1-G6): two or three accounts, each logging in on the same device in turn. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {

    private static final String PASSWORD = "chat1234";

    /** A fresh account (left logged in on MainActivity) and its IM id. */
    private static String account(String name) {
        String mobile = newMobile();
        register(mobile, name, PASSWORD);
        return String.valueOf(server().byMobile(mobile).userId);
    }

    private static BackendServer.User user(String id) {
        return server().users.get(Integer.parseInt(id));
    }

    /** Logs the account in through LoginActivity and returns the main screen. */
    private static MainActivity login(String id) {
        TIMManager.getInstance().logout(null);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_user, user(id).handNum);
        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.login_button);
        return follow(MainActivity.class);
    }

    /** Makes a and b friends in IM, as the friend request and its acceptance do (F5, F6). */
    private static void friends(String a, String b) {
        imAs(a);
        TIMFriendshipManager.getInstance().addFriend(new TIMFriendRequest(b), null);
        imAs(b);
        TIMFriendResponse r = new TIMFriendResponse();
        r.setIdentifier(a);
        r.setResponseType(TIMFriendResponse.TIM_FRIEND_RESPONSE_AGREE_AND_ADD);
        TIMFriendshipManager.getInstance().doResponse(r, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void imAs(String id) {
        TIMManager.getInstance().login(id, "sig", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible TextView under root whose text contains text (waits for it). */
    static TextView find(View root, String text) {
        final TextView[] found = new TextView[1];
        waitUntil("\"" + text + "\" in " + texts(root), () -> (found[0] = search(root, text)) != null);
        return found[0];
    }

    private static TextView search(View v, String text) {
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
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Types into the chat's input bar and sends. */
    private static void send(Activity chat, String text) {
        type(chat, R.id.chat_message_input, text);
        click(chat, R.id.chat_send_btn);
    }

    // C1: a friend request puts the requests row first in the conversation list; it opens the inbox
    @Test
    public void requestsRowOpensTheInbox() {
        String b = account("收件人");
        String a = account("请求者");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendAddFriendActivity.class)
                .putExtra("usid", b).putExtra("source", ImFriendSource.EXACT);
        FriendAddFriendActivity add = launch(FriendAddFriendActivity.class, intent);
        click(add, R.id.friend_add_friend_send);
        waitUntil("the request", () -> IMBackend.friends(a).isEmpty() && pending(b));
        IMBackend.sendText(a, b, false, "在吗");

        MainActivity main = login(b);
        View list = main.findViewById(R.id.chat_conversation_layout);
        find(list, "请求者请求加你为好友");
        find(list, "在吗");
        tap(list, "好友申请");
        InformActivity inform = follow(InformActivity.class);
        assertEquals(4, inform.getIntent().getIntExtra("type", 0));
        find(root(inform), "请求者");
    }

    private static boolean pending(String to) {
        final boolean[] has = new boolean[1];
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

    // C2: A opens the chat from the friend list and sends; B finds it in the conversation list and answers
    @Test
    public void oneToOneChat() {
        String a = account("甲方");
        String b = account("乙方");
        friends(a, b);

        MainActivity main = login(a);
        View friendList = main.findViewById(R.id.one_friend_item);
        tap(friendList, "朋友");
        tap(friendList, "乙方");
        IMChatActivity chat = follow(IMChatActivity.class);
        find(root(chat), "乙方");
        send(chat, "你好乙方");
        find(chat.findViewById(R.id.chat_message_layout), "你好乙方");

        main = login(b);
        View conversations = main.findViewById(R.id.chat_conversation_layout);
        find(conversations, "你好乙方");
        tap(conversations, "甲方");
        chat = follow(IMChatActivity.class);
        find(chat.findViewById(R.id.chat_message_layout), "你好乙方");
        send(chat, "收到");

        conversations = login(a).findViewById(R.id.chat_conversation_layout);
        tap(conversations, "收到");
        View messages = follow(IMChatActivity.class).findViewById(R.id.chat_message_layout);
        find(messages, "你好乙方");
        find(messages, "收到");
    }
}
