package com.elnero.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.care.CareActivity;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.activity.friend.FriendAddActivity;
import com.elnero.cloud.activity.friend.FriendAddFriendActivity;
import com.elnero.cloud.activity.friend.FriendDynamicActivity;
import com.elnero.cloud.activity.friend.FriendInformation;
import com.elnero.cloud.activity.friend.FriendLookInfo;
import com.elnero.cloud.activity.friend.FriendRelationshipActivity;
import com.elnero.cloud.activity.friend.FriendRemarkActivity;
import com.elnero.cloud.activity.friend.FriendResultActivity;
import com.elnero.cloud.activity.friend.ImFriendSource;
import com.elnero.cloud.activity.group.GroupSelectedActivity;
import com.elnero.cloud.activity.groupManager.GroupManagerActivity;
import com.elnero.cloud.activity.inform.InformActivity;
import com.elnero.cloud.activity.inform.InformConsentActivity;
import com.elnero.cloud.activity.move.MoveActivity;
import com.elnero.cloud.fragment.home.FriendFragment;
import com.elnero.commonality.report.ReportActivity;
import com.tencent.imsdk.IMBackend;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.FriendRoutes;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The friend jobs (F1-F12). */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    private static final String PW = "pass1234";

    @Before
    public void setUp() {
        server();
    }

    // ---- helpers ----

    /** A fresh account, logged in; returns its id. */
    private static String user(String mobile, String name) {
        register(mobile, name, PW);
        return String.valueOf(server().byMobile(mobile).userId);
    }

    private static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static void login(String mobile) {
        drain();
        TIMManager.getInstance().logout(null);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_user, mobile);
        type(login, R.id.login_password, PW);
        click(login, R.id.login_button);
        follow(MainActivity.class);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a view a second after the last action. */
    private static void tap(View v) {
        idle(1000);
        v.performClick();
        idle(0);
    }

    /** The view showing exactly this text, or null. */
    private static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static View waitFor(View root, String text) {
        waitUntil("\"" + text + "\" in " + texts(root), () -> find(root, text) != null);
        return find(root, text);
    }

    /** Taps the nearest clickable view around the text. */
    private static void tapText(View root, String text) {
        View v = waitFor(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        tap(v);
    }

    /** The child of a list that shows the text. */
    private static View row(ViewGroup list, String text) {
        waitUntil("row " + text + " in " + texts(list), () -> rowOrNull(list, text) != null);
        return rowOrNull(list, text);
    }

    private static View rowOrNull(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return (T) f;
            T inner = fragment(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static FriendFragment friendTab(FragmentActivity main) {
        waitUntil("the friend tab", () -> fragment(main.getSupportFragmentManager().getFragments(), FriendFragment.class) != null);
        return fragment(main.getSupportFragmentManager().getFragments(), FriendFragment.class);
    }

    private static ViewGroup groups(FragmentActivity main) {
        return friendTab(main).getView().findViewById(R.id.one_friend_item);
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void result(Activity from, Activity to, Intent started) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String customToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? null : texts(t.getView());
    }

    /** The logged-in account asks `to` to be friends from the add-friend screen. */
    private static FriendAddFriendActivity request(String to, ImFriendSource source) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FriendAddFriendActivity.class);
        i.putExtra("usid", to).putExtra("source", source);
        FriendAddFriendActivity add = launch(FriendAddFriendActivity.class, i);
        waitUntil("the profile", () -> !text(add, R.id.friend_add_friend_id).isEmpty());
        click(add, R.id.friend_add_friend_send);
        waitUntil("the add screen to close", add::isFinishing);
        return add;
    }

    /** The requests inbox as the conversation list's "inform" row (titled rowTitle) opens it. */
    private static InformActivity inbox(String rowTitle) {
        drain();
        MainActivity main = launch(MainActivity.class);
        ConversationLayout chats = main.findViewById(R.id.chat_conversation_layout);
        tap(row(chats.getConversationList(), rowTitle));
        return follow(InformActivity.class);
    }

    /** mobile b asks mobile a (logged in as b); a logs in and agrees. Ends logged in as a. */
    private static void befriend(String b, String bId, String a, String aId) {
        request(aId, ImFriendSource.EXACT);
        login(a);
        InformActivity inbox = launch(InformActivity.class);
        View item = row(inbox.findViewById(R.id.inform_item), server().byMobile(b).name);
        tap(item.findViewById(R.id.inform_item_consent));
        InformConsentActivity consent = follow(InformConsentActivity.class);
        click(consent, R.id.inform_consent_group_confirm);
        waitUntil("the consent to close", consent::isFinishing);
        assertTrue(IMBackend.friendsOf(aId).containsKey(bId));
    }

    private static FriendInformation profile(String id, String name) {
        ChatInfo info = new ChatInfo();
        info.setId(id);
        info.setChatName(name);
        info.setType(TIMConversationType.C2C);
        FriendInformation p = launch(FriendInformation.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendInformation.class).putExtra("content", info));
        waitUntil("the profile", () -> text(p, R.id.friend_info_identifying).contains("传联号"));
        return p;
    }

    /** Opens the profile's "more" menu and taps an entry. */
    private static void more(FriendInformation p, String entry) {
        click(p, R.id.friend_info_more);
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
    }

    /** In the friend group manager: the add / rename dialog, typed and confirmed. */
    private static void groupDialog(String name) {
        View d = dialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.group_manager_inquiry_ed)).setText(name);
        tap(d.findViewById(R.id.group_manager_inquiry_confirm));
    }

    private static GroupManagerActivity groupManager(MainActivity main) {
        View friends = row(groups(main), "朋友");
        idle(1000);
        friends.performLongClick();
        return follow(GroupManagerActivity.class);
    }

    private static void addGroup(GroupManagerActivity m, String name) {
        tap(row(m.findViewById(R.id.group_manager_item), "+ 添加分组"));
        groupDialog(name);
    }

    // ---- F1 ----

    // F1: the friend tab lists IM friend groups with the server's friends in them; tap opens and folds
    @Test
    public void friendListByGroup() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "列表甲"), bId = user(b, "列表乙");
        befriend(b, bId, a, aId);
        MainActivity main = launch(MainActivity.class);
        ViewGroup groups = groups(main);
        View friends = row(groups, "朋友");
        waitUntil("one friend", () -> texts(friends).equals("朋友 | 1 |"));
        View grid = friends.findViewById(R.id.one_friend_item_item);
        assertEquals(View.GONE, grid.getVisibility());
        tap(friends);
        waitUntil("the group to open", () -> row(groups, "朋友").findViewById(R.id.one_friend_item_item).getVisibility() == View.VISIBLE);
        View member = waitFor(row(groups, "朋友"), "列表乙");
        tap(((View) member.getParent()).findViewById(R.id.one_friend_item_item_image));
        FriendInformation info = follow(FriendInformation.class);
        assertEquals(bId, ((ChatInfo) info.getIntent().getSerializableExtra("content")).getId());
        // a row tap opens the chat
        tap((View) member.getParent());
        follow(IMChatActivity.class);
    }

    // F2: add, rename, delete friend groups; the default name is refused; IM and the server's list agree
    @Test
    public void manageFriendGroups() {
        String a = newMobile();
        String aId = user(a, "分组甲");
        MainActivity main = launch(MainActivity.class);
        GroupManagerActivity m = groupManager(main);
        addGroup(m, "朋友");
        assertEquals("不可与默认分组相同！", toast());
        addGroup(m, "同学");
        ViewGroup list = m.findViewById(R.id.group_manager_item);
        tap(row(list, "同学"));
        groupDialog("校友");
        row(list, "校友");
        addGroup(m, "同事");
        tap(row(list, "同事").findViewById(R.id.group_manager_item_delete));
        tap(dialog().getWindow().getDecorView().findViewById(R.id.group_manager_inquiry_confirm));
        waitUntil("同事 to go", () -> rowOrNull(list, "同事") == null);
        // the friend tab shows IM's groups after a reload
        MainActivity again = launch(MainActivity.class);
        row(groups(again), "校友");
        assertNull(rowOrNull(groups(again), "同学"));
        assertNull(rowOrNull(groups(again), "同事"));
        assertNotNull(aId);
    }

    // F2: deleting a group with friends moves them to the default group first
    @Test
    public void deletingAGroupMovesItsFriendsToTheDefault() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "删组甲"), bId = user(b, "删组乙");
        befriend(b, bId, a, aId);
        GroupManagerActivity m = groupManager(launch(MainActivity.class));
        addGroup(m, "家人");
        drain();
        moveTo(launch(MainActivity.class), "删组乙", "朋友", "家人");
        waitUntil("the move in IM", () -> "家人".equals(IMBackend.friendsOf(aId).get(bId)));
        m = groupManager(launch(MainActivity.class));
        ViewGroup list = m.findViewById(R.id.group_manager_item);
        tap(row(list, "家人").findViewById(R.id.group_manager_item_delete));
        tap(dialog().getWindow().getDecorView().findViewById(R.id.group_manager_inquiry_confirm));
        waitUntil("家人 to go", () -> rowOrNull(list, "家人") == null);
        assertEquals("朋友", IMBackend.friendsOf(aId).get(bId));
    }

    /** Long-presses the friend in its group on the friend tab and drags it onto another group in the move screen. */
    private static MoveActivity moveTo(MainActivity main, String friend, String from, String to) {
        ViewGroup groups = groups(main);
        waitUntil("the friend in " + from, () -> !texts(row(groups, from)).endsWith("| 0 |"));
        tap(row(groups, from));
        View member = (View) waitFor(row(groups, from), friend).getParent();
        idle(1000);
        member.performLongClick();
        MoveActivity move = follow(MoveActivity.class);
        ViewGroup columns = move.findViewById(R.id.move_content_item);
        View item = waitFor(columns, friend);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        idle(1000);
        item.performLongClick();
        View target = row(columns, to);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        move.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        move.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        return move;
    }

    // F3: a friend dragged to another group column moves there in IM and in the server's friend list
    @Test
    public void moveAFriendByDrag() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "移动甲"), bId = user(b, "移动乙");
        befriend(b, bId, a, aId);
        addGroup(groupManager(launch(MainActivity.class)), "老乡");
        drain();
        MoveActivity move = moveTo(launch(MainActivity.class), "移动乙", "朋友", "老乡");
        waitUntil("the move in IM", () -> "老乡".equals(IMBackend.friendsOf(aId).get(bId)));
        find(row(move.findViewById(R.id.move_content_item), "老乡"), "移动乙");
        MainActivity main = launch(MainActivity.class);
        waitUntil("the friend in 老乡", () -> texts(row(groups(main), "老乡")).equals("老乡 | 1 |"));
    }
}
