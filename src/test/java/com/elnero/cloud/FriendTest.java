/*
 * Robolectric tests that drive the app's friend screens as a user would and check the outcome in
 * the in-process backend, the IM library's friend store and the route records. Each test registers
 * fresh accounts through the harness; registering also logs that account in, so the last account
 * made is the acting one until login switches. Helpers find views by visible text, tap them with
 * the main looper's clock moved on, and hand results between activities by hand. Started-activity
 * intents queue on the shadow application, so drain runs before any new launch whose follow must
 * see only the next screen.
 */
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
import com.elnero.cloud.activity.inform.InformFragment;
import com.elnero.cloud.activity.move.MoveActivity;
import com.elnero.cloud.fragment.home.FriendFragment;
import com.elnero.commonality.report.ReportActivity;
import com.tencent.imsdk.IMBackend;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.FriendRoutes;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The friend jobs. */
public class FriendTest extends AppTest {

    /**
     * One password for every account, so login can switch to any account that user created.
     */
    private static final String PW = "pass1234";

    /**
     * Runs before each test; the helpers below read accounts back from this server by mobile
     * number.
     */
    @Before
    public void setUp() {
        server();
    }

    // ---- helpers ----

    /** A fresh account, logged in; returns its id. */
    private static String user(String mobile, String name) {
        // Registering logs the new account in, so callers that make several users end up acting as
        // the last one.
        register(mobile, name, PW);
        // The numeric user id becomes a string because intent extras and IM lookups here use
        // string ids; tests convert back with Integer.valueOf or parseInt when checking route
        // records.
        return String.valueOf(server().byMobile(mobile).userId);
    }

    /**
     * Pops every queued started-activity intent until the queue is empty, so the next follow sees
     * only screens started after this call.
     */
    private static void drain() {
        // The loop body is empty on purpose: the condition itself takes an intent off the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static void login(String mobile) {
        // Drains first so screens opened by the previous account are not picked up after the
        // switch.
        drain();
        logIn(mobile, PW);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; idle(0)
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a view a second after the last action. */
    private static void tap(View v) {
        // Puts a second of looper time between consecutive taps, and idle(0) afterwards runs
        // whatever the click posted.
        idle(1000);
        v.performClick();
        idle(0);
    }

    /** The view showing exactly this text, or null. */
    private static TextView find(View root, String text) {
        // Only VISIBLE views count, so a GONE or INVISIBLE subtree such as a folded group grid is
        // never matched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The match is on the whole text, not a substring; the search is depth-first and returns
        // the first hit in child order.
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
        // The failure message lists every text under root; the view is looked up again afterwards
        // because the condition keeps no result.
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
        // A row is a direct child whose subtree holds the text, so for recycler or list views only
        // rows currently laid out can match.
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
        // The decor view is the top of the activity's window, so text searches from it cover the
        // whole screen.
        return a.getWindow().getDecorView();
    }

    /**
     * The unchecked cast is backed by the isInstance test just before it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        // Depth-first through each fragment and then its child fragments; returns the first
        // instance of the type, or null when none exists.
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return (T) f;
            T inner = fragment(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static FriendFragment friendTab(FragmentActivity main) {
        // Waits for the tab fragment to attach, then searches again to return it.
        waitUntil("the friend tab", () -> fragment(main.getSupportFragmentManager().getFragments(), FriendFragment.class) != null);
        return fragment(main.getSupportFragmentManager().getFragments(), FriendFragment.class);
    }

    private static ViewGroup groups(FragmentActivity main) {
        return friendTab(main).getView().findViewById(R.id.one_friend_item);
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void result(Activity from, Activity to) {
        // The result is read only after the screen has finished, when its result code and data are
        // set.
        waitUntil("the screen to close", from::isFinishing);
        // Robolectric does not pass results between separately driven activities, so this calls
        // the starter's onActivityResult itself, matching the request by the intent that started
        // `from`.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(0);
    }

    private static void validate(String mobile, String realName) {
        // Edits the server's record in place: the flag marks the account as verified and the real
        // name is what the relation screens show; the kinship test needs both sides set.
        BackendServer.User u = server().byMobile(mobile);
        u.isValiated = 1;
        u.realName = realName;
    }

    private static String customToast() {
        // App toasts use a custom view, so the message is read from its title view; the result is
        // null when no toast was shown or the latest one has no custom view.
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? null : ((TextView) t.getView().findViewById(R.id.toast_white_title)).getText().toString();
    }

    /** The logged-in account asks `to` to be friends from the add-friend screen. */
    private static FriendAddFriendActivity request(String to, ImFriendSource source) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FriendAddFriendActivity.class);
        // The add screen takes the target id as "usid" and the source kind as "source"; the source
        // appears later on the request in the inbox.
        i.putExtra("usid", to).putExtra("source", source);
        FriendAddFriendActivity add = launch(FriendAddFriendActivity.class, i);
        // Sending waits until the screen has filled in the target's id, which it loads after
        // opening.
        waitUntil("the profile", () -> !text(add, R.id.friend_add_friend_id).isEmpty());
        click(add, R.id.friend_add_friend_send);
        // The screen finishing is the sign that the request was accepted; the finished activity is
        // returned so callers can read its result.
        waitUntil("the add screen to close", add::isFinishing);
        return add;
    }

    /** The requests inbox as the conversation list's "inform" row (titled rowTitle) opens it. */
    private static InformActivity inbox(String rowTitle) {
        // Drains before the fresh main screen so follow returns the inbox opened by the tap below.
        drain();
        MainActivity main = launch(MainActivity.class);
        ConversationLayout chats = main.findViewById(R.id.chat_conversation_layout);
        // The conversation list holds the request inbox as a row titled by kind; the friend and
        // kinship inboxes use different titles.
        tap(row(chats.getConversationList(), rowTitle));
        return follow(InformActivity.class);
    }

    /** mobile b asks mobile a (logged in as b); a logs in and agrees. Ends logged in as a. */
    private static void befriend(String b, String bId, String a, String aId) {
        // Precondition: logged in as b. The request goes out before the switch, so it waits in a's
        // inbox.
        request(aId, ImFriendSource.EXACT);
        login(a);
        InformActivity inbox = launch(InformActivity.class);
        // The request row is found by b's display name as stored on the server.
        View item = row(inbox.findViewById(R.id.inform_item), server().byMobile(b).name);
        tap(item.findViewById(R.id.inform_item_consent));
        InformConsentActivity consent = follow(InformConsentActivity.class);
        click(consent, R.id.inform_consent_group_confirm);
        waitUntil("the consent to close", consent::isFinishing);
        // The friendship is checked from a's side only; the IM store is keyed by owner, then
        // friend id.
        assertTrue(IMBackend.friendsOf(aId).containsKey(bId));
    }

    private static FriendInformation profile(String id, String name) {
        // A one-to-one ChatInfo carries the target id and name as the "content" extra the profile
        // screen reads.
        ChatInfo info = new ChatInfo();
        info.setId(id);
        info.setChatName(name);
        info.setType(TIMConversationType.C2C);
        FriendInformation p = launch(FriendInformation.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendInformation.class).putExtra("content", info));
        // The latest dialog right after launch is taken as the loading dialog, so the wait can
        // check that it has closed.
        android.app.Dialog loading = dialog();
        // The profile counts as loaded once the identifier line shows its label and the loading
        // dialog is gone.
        waitUntil("the profiles", () -> text(p, R.id.friend_info_identifying).contains("传联号") && !loading.isShowing());
        return p;
    }

    /** Picks a relation on the profile's 传连 screen and confirms: the hint the screen shows instead of sending. */
    private static String refusedRelation(String id, String name, String relation) {
        FriendInformation p = profile(id, name);
        // Waits for the family trees the profile loads, since the refusal hints below depend on
        // them.
        settle(); // the trees the profile loads
        click(p, R.id.friend_info_relationship);
        FriendRelationshipActivity rel = follow(FriendRelationshipActivity.class);
        ((RadioButton) find(rel.findViewById(R.id.friend_relationship_group), relation)).setChecked(true);
        click(rel, R.id.friend_relationship_btn);
        // When a relation is refused the screen shows a dialog instead of sending; its title holds
        // the hint, which is returned.
        return ((TextView) dialog().findViewById(R.id.error_know_title)).getText().toString();
    }

    /** Opens the profile's "more" menu and taps an entry. */
    private static void more(FriendInformation p, String entry) {
        click(p, R.id.friend_info_more);
        // The "more" menu is a popup window, read as the latest one shown; tapText then climbs to
        // the clickable entry.
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
    }

    /** In the friend group manager: the add / rename dialog, typed and confirmed. */
    private static void groupDialog(String name) {
        // The add and rename dialogs share one layout, so one helper types into either and
        // confirms.
        View d = dialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.group_manager_inquiry_ed)).setText(name);
        tap(d.findViewById(R.id.group_manager_inquiry_confirm));
    }

    private static GroupManagerActivity groupManager(MainActivity main) {
        // Long-pressing the default group row on the friend tab opens the group manager.
        View friends = row(groups(main), "朋友");
        // A second of looper time before the long press, as tap does before clicks.
        idle(1000);
        friends.performLongClick();
        return follow(GroupManagerActivity.class);
    }

    private static void addGroup(GroupManagerActivity m, String name) {
        // The manager's last row is the "add group" entry that opens the name dialog.
        tap(row(m.findViewById(R.id.group_manager_item), "+ 添加分组"));
        groupDialog(name);
    }


    // the friend tab lists IM friend groups with the server's friends in them; tap opens and folds
    @Test
    public void friendListByGroup() {
        // Two fresh accounts; after befriend the test acts as a, and b is in a's default group.
        String a = newMobile(), b = newMobile();
        String aId = user(a, "列表甲"), bId = user(b, "列表乙");
        befriend(b, bId, a, aId);
        MainActivity main = launch(MainActivity.class);
        ViewGroup groups = groups(main);
        View friends = row(groups, "朋友");
        // texts joins a row's visible texts, so this row reads as group name, then friend count.
        waitUntil("one friend", () -> texts(friends).equals("朋友 | 1 |"));
        View grid = friends.findViewById(R.id.one_friend_item_item);
        // Groups start folded: the member grid is hidden until the header is tapped.
        assertEquals(View.GONE, grid.getVisibility());
        tap(friends);
        // The row is looked up again on each poll because the list may rebuild its rows when a
        // group opens.
        waitUntil("the group to open", () -> row(groups, "朋友").findViewById(R.id.one_friend_item_item).getVisibility() == View.VISIBLE);
        View member = waitFor(row(groups, "朋友"), "列表乙");
        // The avatar inside the member row opens the profile, while a tap on the row itself opens
        // the chat.
        tap(((View) member.getParent()).findViewById(R.id.one_friend_item_item_image));
        FriendInformation info = follow(FriendInformation.class);
        assertEquals(bId, ((ChatInfo) info.getIntent().getSerializableExtra("content")).getId());
        // a row tap opens the chat
        tap((View) member.getParent());
        follow(IMChatActivity.class);
    }

    // add, rename, delete friend groups; the default name is refused; IM and the server's list agree
    @Test
    public void manageFriendGroups() {
        String a = newMobile();
        String aId = user(a, "分组甲");
        MainActivity main = launch(MainActivity.class);
        GroupManagerActivity m = groupManager(main);
        // The default group's name is refused at once with a toast, before any request.
        addGroup(m, "朋友");
        assertEquals("不可与默认分组相同！", toast());
        addGroup(m, "同学");
        ViewGroup list = m.findViewById(R.id.group_manager_item);
        tap(row(list, "同学"));
        groupDialog("校友");
        row(list, "校友");
        tap(row(list, "校友"));
        // Renaming to the default name fails later, after a round trip, hence waitForToast instead
        // of toast.
        groupDialog("朋友");
        waitForToast("修改失败！");
        addGroup(m, "同事");
        tap(row(list, "同事").findViewById(R.id.group_manager_item_delete));
        tap(dialog().getWindow().getDecorView().findViewById(R.id.group_manager_inquiry_confirm));
        waitUntil("同事 to go", () -> rowOrNull(list, "同事") == null);
        // the friend tab shows IM's groups after a reload
        MainActivity again = launch(MainActivity.class);
        row(groups(again), "校友");
        assertNull(rowOrNull(groups(again), "同学"));
        assertNull(rowOrNull(groups(again), "同事"));
        // aId is unused apart from this check.
        assertNotNull(aId);
    }

    // deleting a group with friends moves them to the default group first
    @Test
    public void deletingAGroupMovesItsFriendsToTheDefault() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "删组甲"), bId = user(b, "删组乙");
        befriend(b, bId, a, aId);
        GroupManagerActivity m = groupManager(launch(MainActivity.class));
        addGroup(m, "家人");
        // Drains the group manager's intents so follow inside moveTo finds the move screen.
        drain();
        moveTo(launch(MainActivity.class), "删组乙", "朋友", "家人");
        // The move is done once the IM store shows the friend under the new group name.
        waitUntil("the move in IM", () -> "家人".equals(IMBackend.friendsOf(aId).get(bId)));
        m = groupManager(launch(MainActivity.class));
        ViewGroup list = m.findViewById(R.id.group_manager_item);
        tap(row(list, "家人").findViewById(R.id.group_manager_item_delete));
        tap(dialog().getWindow().getDecorView().findViewById(R.id.group_manager_inquiry_confirm));
        waitUntil("家人 to go", () -> rowOrNull(list, "家人") == null);
        // After the delete the friend is back under the default group in IM.
        assertEquals("朋友", IMBackend.friendsOf(aId).get(bId));
    }

    /** Long-presses the friend in its group on the friend tab and drags it onto another group in the move screen. */
    private static MoveActivity moveTo(MainActivity main, String friend, String from, String to) {
        ViewGroup groups = groups(main);
        // Waits until the source group's count is not zero, so the member exists before the group
        // is opened.
        waitUntil("the friend in " + from, () -> !texts(row(groups, from)).endsWith("| 0 |"));
        tap(row(groups, from));
        // The member row is the parent of the friend's name text.
        View member = (View) waitFor(row(groups, from), friend).getParent();
        idle(1000);
        // Long-pressing a member opens the move screen with one column per group.
        member.performLongClick();
        MoveActivity move = follow(MoveActivity.class);
        ViewGroup columns = move.findViewById(R.id.move_content_item);
        View item = waitFor(columns, friend);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        idle(1000);
        // The long press on the item starts the drag; the move and up events below finish it.
        item.performLongClick();
        View target = row(columns, to);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Drops at the centre of the target column; for example a column at (100, 200) on screen
        // sized 300 by 80 gives (250, 240).
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events go through the activity's dispatchTouchEvent, with the up event 50 ms after
        // the move.
        move.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        move.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the drop's posted work time to run before the caller checks the result.
        idle(100);
        return move;
    }

    // a friend dragged to another group column moves there in IM and in the server's friend list
    @Test
    public void moveAFriendByDrag() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "移动甲"), bId = user(b, "移动乙");
        befriend(b, bId, a, aId);
        // The new group is made for b, the account registered last and still logged in.
        addGroup(groupManager(launch(MainActivity.class)), "老乡");
        drain();
        MoveActivity move = moveTo(launch(MainActivity.class), "移动乙", "朋友", "老乡");
        waitUntil("the move in IM", () -> "老乡".equals(IMBackend.friendsOf(aId).get(bId)));
        find(row(move.findViewById(R.id.move_content_item), "老乡"), "移动乙");
        MainActivity main = launch(MainActivity.class);
        // The reloaded friend tab shows one friend under the new group.
        waitUntil("the friend in 老乡", () -> texts(row(groups(main), "老乡")).equals("老乡 | 1 |"));
    }

    // the "+" on the home tab -> recommended people, exact search by number, fuzzy search by name and sex
    @Test
    public void findPeople() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "寻人甲");
        // handNum is the number the exact search takes; a is the target and b, logged in last,
        // searches.
        String aHand = server().byMobile(a).handNum;
        user(b, "寻人乙");
        drain();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.one_add_friend);
        FriendAddActivity add = follow(FriendAddActivity.class);
        type(add, R.id.friend_add_precise_input, aHand);
        click(add, R.id.friend_add_precise_seek);
        FriendResultActivity exact = follow(FriendResultActivity.class);
        tap(row(exact.findViewById(R.id.community_pull_list_item), "寻人甲"));
        FriendLookInfo look = follow(FriendLookInfo.class);
        assertEquals(aId, look.getIntent().getStringExtra("id"));
        // Results from the exact search open the profile with the EXACT source.
        assertEquals(ImFriendSource.EXACT, look.getIntent().getSerializableExtra("source"));

        click(add, R.id.friend_add_vague);
        type(add, R.id.friend_add_precise_dim_input, "寻人");
        click(add, R.id.friend_add_vague_sex_girl);
        click(add, R.id.friend_add_precise_dim_seek);
        FriendResultActivity girls = follow(FriendResultActivity.class);
        android.widget.ListView none = girls.findViewById(R.id.community_pull_list_item);
        // The results list shows a footer once loading ends, so the wait ends when a footer
        // exists.
        waitUntil("no more results", () -> none.getFooterViewsCount() > 0);
        // ListView's count includes footers, so subtracting them leaves the data rows, which must
        // be zero for the girls filter.
        assertEquals(0, none.getCount() - none.getFooterViewsCount());
        click(add, R.id.friend_add_vague_sex_all);
        click(add, R.id.friend_add_precise_dim_seek);
        FriendResultActivity all = follow(FriendResultActivity.class);
        tap(row(all.findViewById(R.id.community_pull_list_item), "寻人甲"));
        // The fuzzy search opens profiles with the BLURRY source.
        assertEquals(ImFriendSource.BLURRY, follow(FriendLookInfo.class).getIntent().getSerializableExtra("source"));
        // recommended on opening: people not yet friends, those born in the same city first
        RecyclerView recommended = add.findViewById(R.id.friend_recommend_view);
        waitUntil("recommendations", () -> recommended.getAdapter().getItemCount() > 0);
        tap(row(recommended, "寻人甲").findViewById(R.id.friend_recommend_item_image));
        assertEquals(aId, follow(FriendLookInfo.class).getIntent().getStringExtra("id"));
    }

    private static FriendLookInfo lookInfo(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FriendLookInfo.class);
        FriendLookInfo look = launch(FriendLookInfo.class, i.putExtra("id", id).putExtra("source", ImFriendSource.EXACT));
        // The profile is ready once its id line is filled and the add button is either enabled or
        // says the two are already friends.
        waitUntil("the friend check", () -> !text(look, R.id.friend_look_info_id).isEmpty()
                && (look.findViewById(R.id.friend_look_info_addbtn).isEnabled() || text(look, R.id.friend_look_info_addbtn).equals("已是好友")));
        return look;
    }

    // a stranger's profile -> add friend with remark, greeting and group -> "waiting"; a mutual request befriends at once
    @Test
    public void strangerProfileAndFriendRequest() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "陌生甲");
        String bId = user(b, "陌生乙");
        // The group is created for b, so b can file a in it when sending the request.
        addGroup(groupManager(launch(MainActivity.class)), "网友");
        drain();
        FriendLookInfo look = lookInfo(aId);
        assertEquals("陌生甲", text(look, R.id.friend_look_info_nick));
        assertEquals("传联号: " + server().byMobile(a).handNum, text(look, R.id.friend_look_info_id));
        click(look, R.id.friend_look_info_addbtn);
        FriendAddFriendActivity add = follow(FriendAddFriendActivity.class);
        waitUntil("the profile", () -> text(add, R.id.friend_add_friend_nick).equals("陌生甲"));
        click(add, R.id.friend_add_friend_sel_group);
        GroupSelectedActivity groups = follow(GroupSelectedActivity.class);
        tapText(root(groups), "网友");
        // The group picker returns its choice as a result, which the add screen shows in its group
        // field.
        result(groups, add);
        assertEquals("网友", text(add, R.id.friend_add_friend_sel_group_text));
        type(add, R.id.friend_add_friend_remarks, "甲哥");
        ((EditText) add.findViewById(R.id.friend_add_friend_input_view).findViewById(R.id.input_view_edit)).setText("你好");
        click(add, R.id.friend_add_friend_send);
        waitUntil("the waiting toast", () -> "等待好友审核同意".equals(customToast()));
        // Handing the add screen's result back to the stranger profile changes its button to the
        // waiting text.
        result(add, look);
        assertEquals("等待好友验证", text(look, R.id.friend_look_info_addbtn));
        // Until a answers, b has no IM friend entry for a.
        assertFalse(IMBackend.friendsOf(bId).containsKey(aId));

        // A adds B back: the open request makes them friends at once, B keeps A in the group B chose
        login(a);
        FriendLookInfo back = lookInfo(bId);
        click(back, R.id.friend_look_info_addbtn);
        FriendAddFriendActivity addBack = follow(FriendAddFriendActivity.class);
        waitUntil("the profile", () -> !text(addBack, R.id.friend_add_friend_id).isEmpty());
        click(addBack, R.id.friend_add_friend_send);
        // Because b's request is still open, a's request makes them friends at once instead of
        // waiting.
        waitUntil("the added toast", () -> "添加成功!".equals(customToast()));
        result(addBack, back);
        assertEquals("添加成功", text(back, R.id.friend_look_info_addbtn));
        // Each side keeps its own group: b's choice for a, the default for b on a's side.
        assertEquals("网友", IMBackend.friendsOf(bId).get(aId));
        assertEquals("朋友", IMBackend.friendsOf(aId).get(bId));
        assertEquals("已是好友", text(lookInfo(bId), R.id.friend_look_info_addbtn));
    }

    // the inbox lists friend requests; refuse drops one, agree with a remark befriends and stores the remark
    @Test
    public void acceptOrRefuseFriendRequests() {
        String a = newMobile(), c = newMobile(), d = newMobile();
        String aId = user(a, "收件甲");
        String cId = user(c, "申请丙");
        // Sent while logged in as c, the account registered last.
        request(aId, ImFriendSource.RECOMMEND);
        String dId = user(d, "申请丁");
        // Registering d switches to d, so this request comes from d with the BLURRY source.
        request(aId, ImFriendSource.BLURRY);
        login(a);
        InformActivity inbox = inbox("好友申请");
        ViewGroup items = inbox.findViewById(R.id.inform_item);
        View fromD = row(items, "申请丁");
        // The row shows where the request came from; the BLURRY source is labelled as a fuzzy
        // search.
        assertNotNull(find(fromD, "来源: 模糊搜索"));
        tap(fromD.findViewById(R.id.inform_item_refuse));
        waitUntil("the refused request to go", () -> rowOrNull(items, "申请丁") == null);
        tap(row(items, "申请丙").findViewById(R.id.inform_item_consent));
        InformConsentActivity consent = follow(InformConsentActivity.class);
        waitUntil("the profile", () -> text(consent, R.id.inform_consent_nick).equals("申请丙"));
        type(consent, R.id.inform_consent_input, "小丙");
        click(consent, R.id.inform_consent_group_confirm);
        waitUntil("the consent to close", consent::isFinishing);
        // Agreeing finishes the consent screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        assertTrue(IMBackend.friendsOf(aId).containsKey(cId));
        assertTrue(IMBackend.friendsOf(cId).containsKey(aId));
        assertFalse(IMBackend.friendsOf(aId).containsKey(dId));
        assertFalse(IMBackend.friendsOf(dId).containsKey(aId));
        // markOf reads the remark the server stores for owner a and friend c.
        waitUntil("the remark on the server", () -> "小丙".equals(FriendRoutes.markOf(aId, cId)));
        assertEquals("小丙", com.tencent.imsdk.TIMFriendshipManager.getInstance().getFriendRemark(cId));
        // nothing is left to answer
        InformActivity again = launch(InformActivity.class);
        // Gives the reopened inbox half a second of looper time to load before checking it is
        // empty.
        idle(500);
        assertNull(rowOrNull(again.findViewById(R.id.inform_item), "申请丁"));
        assertNull(rowOrNull(again.findViewById(R.id.inform_item), "申请丙"));
    }

    // a friend's profile: follow and unfollow change the fans count, message opens the chat, delete ends the friendship
    @Test
    public void friendProfileActions() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "资料甲"), bId = user(b, "资料乙");
        befriend(b, bId, a, aId);
        FriendInformation p = profile(bId, "资料乙");
        assertEquals("资料乙", text(p, R.id.friend_info_nick));
        // The fans count starts at zero for a fresh account.
        assertEquals("0", text(p, R.id.friend_info_fans_num));
        more(p, "关注TA");
        waitUntil("one fan", () -> text(p, R.id.friend_info_fans_num).equals("1"));
        // The route's follow map is keyed by follower id and holds the ids that follower follows.
        assertTrue(FriendRoutes.follows.get(Integer.valueOf(aId)).contains(Integer.valueOf(bId)));
        // Opening the profile while a already follows b must still show the one fan.
        FriendInformation again = profile(bId, "资料乙"); // opened while following: the count holds the follow
        assertEquals("1", text(again, R.id.friend_info_fans_num));
        more(again, "取消关注");
        waitUntil("no fans", () -> text(again, R.id.friend_info_fans_num).equals("0"));
        assertFalse(FriendRoutes.follows.get(Integer.valueOf(aId)).contains(Integer.valueOf(bId)));
        // The first profile screen is still open and is used to start the chat.
        click(p, R.id.friend_info_send_message);
        IMChatActivity chat = follow(IMChatActivity.class);
        assertEquals(bId, ((ChatInfo) chat.getIntent().getSerializableExtra("chatInfo")).getId());

        FriendInformation q = profile(bId, "资料乙");
        more(q, "删除好友");
        // Deleting needs the confirmation dialog; afterwards the app returns to the main screen.
        tap(dialog().getWindow().getDecorView().findViewById(R.id.error_dialog_confirm));
        follow(MainActivity.class);
        assertFalse(IMBackend.friendsOf(aId).containsKey(bId));
        assertFalse(IMBackend.friendsOf(bId).containsKey(aId));
    }

    // edit a friend's remark: stored on the server (a bad mobile is cleared) and in IM; the profile and list show it
    @Test
    public void editAFriendsRemark() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "备注甲"), bId = user(b, "备注乙");
        befriend(b, bId, a, aId);
        FriendInformation p = profile(bId, "备注乙");
        click(p, R.id.friend_info_remark_background);
        FriendRemarkActivity remark = follow(FriendRemarkActivity.class);
        type(remark, R.id.friend_remark_remarks, "老同学");
        type(remark, R.id.friend_remark_mobile, "123");
        type(remark, R.id.friend_remark_tag, "同窗");
        click(remark, R.id.friend_remark_confirm);
        result(remark, p);
        assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
        // The mobile field is read after the screen closes: an invalid number, here "123", is
        // cleared rather than saved.
        assertEquals("", text(remark, R.id.friend_remark_mobile));
        assertEquals("老同学", FriendRoutes.markOf(aId, bId));
        waitUntil("the IM remark", () -> "老同学".equals(com.tencent.imsdk.TIMFriendshipManager.getInstance().getFriendRemark(bId)));
        // With a remark, the profile shows the name followed by the remark in brackets.
        waitUntil("the new name", () -> text(p, R.id.friend_info_nick).equals("备注乙(老同学)"));
        MainActivity main = launch(MainActivity.class);
        waitUntil("the friend", () -> texts(row(groups(main), "朋友")).equals("朋友 | 1 |"));
        tap(row(groups(main), "朋友"));
        // The friend tab shows the same name and remark once the group is opened.
        waitFor(groups(main), "备注乙(老同学)");
    }

    // a user's posts from the profile: a stranger sees that user's public posts only; none shows the empty state
    @Test
    public void aUsersPosts() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "动态甲");
        user(b, "动态乙");
        // Logged in as b, the stranger, viewing a's posts before a has any.
        FriendDynamicActivity empty = lookAndPosts(aId);
        idle(1000);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.friend_dynamic_null).getVisibility());
        assertNotEquals(View.VISIBLE, empty.findViewById(R.id.friend_dynamic_item).getVisibility());
        // Posts are made through the community tests; only the first one of a's posts is shown to
        // a stranger.
        CommunityTest.publish(a, 1, "甲的公开文章", true, true);
        CommunityTest.publish(a, 1, "甲的好友文章", false, true);
        CommunityTest.publish(b, 1, "乙的公开文章", true, true);
        FriendDynamicActivity posts = lookAndPosts(aId);
        RecyclerView list = posts.findViewById(R.id.friend_dynamic_item);
        waitUntil("the posts", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        String shown = texts(list);
        assertTrue(shown, shown.contains("甲的公开文章"));
        // a's friends-only post and b's post must both be absent.
        assertFalse(shown, shown.contains("甲的好友文章") || shown.contains("乙的公开文章"));
    }

    private static FriendDynamicActivity lookAndPosts(String id) {
        FriendLookInfo look = lookInfo(id);
        click(look, R.id.friend_look_info_dynamic);
        FriendDynamicActivity posts = follow(FriendDynamicActivity.class);
        // The posts screen receives the viewed user's id as "usid".
        assertEquals(id, posts.getIntent().getStringExtra("usid"));
        return posts;
    }

    private static CareActivity careList(String entry) {
        drain();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_menu4);
        // The mine tab builds its entries after opening, so the wait is for the chosen entry's
        // view to exist.
        waitUntil("the mine tab", () -> main.findViewById(entry.equals("care") ? R.id.four_care : R.id.four_fans) != null);
        // "care" opens the follows list; any other value opens the fans list.
        click(main, entry.equals("care") ? R.id.four_care : R.id.four_fans);
        return follow(CareActivity.class);
    }

    // follows and fans lists from the Mine tab; an empty list says so; a non-friend opens the stranger profile
    @Test
    public void followsAndFans() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "关注甲");
        String bId = user(b, "关注乙");
        // Still logged in as b, whose fans list is empty so far.
        CareActivity none = careList("fans");
        waitUntil("the empty text", () -> texts(root(none)).contains("还没有粉丝哦~~"));
        // b follows a through a's profile "more" menu.
        more(profile(aId, "关注甲"), "关注TA");
        waitUntil("the follow", () -> FriendRoutes.follows.get(Integer.valueOf(bId)).contains(Integer.valueOf(aId)));
        login(a);
        CareActivity fans = careList("fans");
        tap(row(fans.findViewById(R.id.care_item), "关注乙"));
        FriendLookInfo look = follow(FriendLookInfo.class);
        assertEquals(bId, look.getIntent().getStringExtra("id"));
        // Opening a non-friend from the fans list goes to the stranger profile with the FANS
        // source.
        assertEquals(ImFriendSource.FANS, look.getIntent().getSerializableExtra("source"));
        CareActivity follows = careList("care");
        idle(1000);
        // a follows nobody, so the follows list shows its empty text.
        assertTrue(texts(root(follows)).contains("还没有关注哦~~"));
    }

    // report a user from the profile: a reason is required, the report is stored, a second one is refused;
    // a group is reported from its profile with the group reasons
    @Test
    public void reportAUserAndAGroup() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "举报甲");
        String bId = user(b, "举报乙");
        // Logged in as b, reporting a.
        FriendInformation p = profile(aId, "举报甲");
        more(p, "举报TA");
        ReportActivity report = follow(ReportActivity.class);
        click(report, R.id.report_confirm);
        // Confirming with no reason chosen only shows a toast and the screen stays open.
        assertEquals("请选择举报原因", toast());
        tap(row(report.findViewById(R.id.report_item), "该账号可能被盗用"));
        click(report, R.id.report_confirm);
        waitUntil("the report to close", report::isFinishing);
        boolean stored = false;
        // Any stored record matching reporter, reported user and reason is enough; the loop
        // or-folds every record.
        for (com.google.gson.JsonObject o : FriendRoutes.reports) {
            stored |= o.get("userId").getAsString().equals(bId) && o.get("reportedUserId").getAsString().equals(aId)
                    && o.get("reason").getAsString().equals("该账号可能被盗用");
        }
        assertTrue(stored);
        more(p, "举报TA");
        ReportActivity again = follow(ReportActivity.class);
        tap(row(again.findViewById(R.id.report_item), "该账号存在欺诈骗钱"));
        click(again, R.id.report_confirm);
        waitForToast("您已举报过，请等待处理");
        // The repeat report is refused and the report screen stays open.
        assertFalse(again.isFinishing());

        // The group is built through the group chat tests with b and a in it.
        String groupId = ChatGroupTest.group(bId, "举报群", aId);
        // The group profile takes the id as "group_id"; its report button opens the same report
        // screen with group reasons.
        GroupInfoActivity info = launch(GroupInfoActivity.class, new Intent().putExtra("group_id", groupId));
        click(info, R.id.group_info_report);
        ReportActivity group = follow(ReportActivity.class);
        tap(row(group.findViewById(R.id.report_item), "群内存在欺诈行为"));
        click(group, R.id.report_confirm);
        waitUntil("the group report to close", group::isFinishing);
        stored = false;
        for (com.google.gson.JsonObject o : FriendRoutes.reports) {
            // Group reports carry a groupId field; records without one are skipped by the has
            // check.
            stored |= o.get("userId").getAsString().equals(bId) && o.has("groupId")
                    && o.get("groupId").getAsString().equals(groupId) && o.get("reason").getAsString().equals("群内存在欺诈行为");
        }
        assertTrue(stored);
    }

    private static InformFragment relationTab(InformActivity inbox) {
        waitUntil("the relation tab", () -> {
            for (Fragment f : inbox.getSupportFragmentManager().getFragments()) {
                // The kinship tab is the inbox fragment whose "type" argument is 2 and whose view
                // exists; Bundle.getInt gives 0 when the key is absent, so other fragments never
                // match.
                if (f.getArguments() != null && f.getArguments().getInt("type") == 2 && f.getView() != null) return true;
            }
            return false;
        });
        // Looks the fragment up again after the wait to return it.
        for (Fragment f : inbox.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type") == 2) return (InformFragment) f;
        }
        return null;
    }

    // a kinship link: both must be verified; the request waits in the other's inbox, agreeing links them
    @Test
    public void kinshipLinkRequest() {
        String a = newMobile(), b = newMobile();
        String aId = user(a, "传连甲");
        String bId = user(b, "传连乙");
        // Only b is verified at first, so b's attempt to link with a is refused because a is not.
        validate(b, "王乙");
        FriendInformation p = profile(aId, "传连甲");
        click(p, R.id.friend_info_relationship);
        // The refusal appears as a dialog before the relation screen opens.
        assertEquals("对方未实名认证，不支持传连", ((TextView) dialog().findViewById(R.id.know_content)).getText().toString());
        validate(a, "王甲");
        p = profile(aId, "传连甲");
        click(p, R.id.friend_info_relationship);
        FriendRelationshipActivity rel = follow(FriendRelationshipActivity.class);
        // Once a is verified, the relation screen names a by the real name set above.
        assertEquals("王甲是我的：", text(rel, R.id.friend_relationship_name));
        ((RadioButton) find(rel.findViewById(R.id.friend_relationship_group), "哥哥")).setChecked(true);
        click(rel, R.id.friend_relationship_btn);
        waitForToast("传连申请已发送，请等待对方同意！");
        // Relaunching with the same intent sends the same relation again, which the server refuses
        // as a duplicate.
        rel = launch(FriendRelationshipActivity.class, rel.getIntent());
        ((RadioButton) find(rel.findViewById(R.id.friend_relationship_group), "哥哥")).setChecked(true);
        click(rel, R.id.friend_relationship_btn);
        waitForToast("已发送过传连申请，请等待对方处理");

        login(a);
        InformActivity inbox = inbox("传连申请");
        // The kinship request row reads as the requester's name asking to link the reader as their
        // relation.
        View item = row(relationTab(inbox).getView().findViewById(R.id.inform_item), "传连乙申请传连你为TA的哥哥");
        tap(item.findViewById(R.id.inform_item_consent));
        InformConsentActivity consent = follow(InformConsentActivity.class);
        // The consent screen states the relation from the reader's side.
        waitUntil("the relation", () -> text(consent, R.id.inform_consent_relation_text).equals("我是王乙的哥哥"));
        click(consent, R.id.inform_consent_group_confirm);
        waitForToast("传联成功！");
        waitUntil("the consent to close", consent::isFinishing);
        boolean linked = false;
        for (FriendRoutes.Relation r : FriendRoutes.relations) {
            // The stored relation points from requester b to target a with the chosen relation
            // name.
            linked |= r.from == Integer.parseInt(bId) && r.to == Integer.parseInt(aId) && r.relationName.equals("哥哥");
        }
        assertTrue(linked);

        // linked as siblings, both now have a father: 丙 can't take 甲 as son, nor 乙 take 丙 as father
        String c = newMobile(), cId = user(c, "传连丙");
        validate(c, "王丙");
        // a and b are now linked as siblings and both have a father in the family tree, so the
        // server's hint is returned instead of sending.
        assertEquals("对方的家谱中已有父亲，不能传连为你的子女", refusedRelation(aId, "传连甲", "儿子"));
        login(b);
        assertEquals("你的家谱中已有父亲，如有错误，请先在家谱中断连后重新传连", refusedRelation(cId, "传连丙", "父亲"));
    }
}
