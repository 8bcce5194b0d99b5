/*
 * Robolectric tests that drive the family screens against the backend server the harness provides:
 * the family tree, adding, editing, unbinding and deleting kinsfolk, the family precept, the
 * pedigree, copying another account's tree, announcing and approving obituaries, and attaching
 * memorial articles to a relative. Most tests create a verified account with verified(), which
 * also sets me, and then open FamilyActivity through family(), which waits until the server's tree
 * is drawn. Tree nodes are found by walking the view hierarchy for TextViews with an exact text,
 * and the shape of the tree is checked through view parents in below(). Screen results are handed
 * back by hand with back(), innermost screen first. Multi-account set-up that other screens own
 * goes through call(), which posts form requests with a fresh token, and IM content is read
 * through TIMManager.
 */
package com.elnero.cloud;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.family.FamilyActivity;
import com.elnero.cloud.activity.family.FamilyAddKinsfolkActivity;
import com.elnero.cloud.activity.family.FamilyPedigreeActivity;
import com.elnero.cloud.activity.family.FamilyPersonInfoActivity;
import com.elnero.cloud.activity.family.FamilyPreachActivity;
import com.elnero.cloud.activity.family.FamilySelectKinsfolk;
import com.elnero.cloud.activity.family.FamilyUpdatePreachActivity;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.LinefeedInputView;
import com.gy.yongyong.media.selector.activity.MediaSelectorActivity;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The family tree, kinsfolk, precept and obituary jobs. */
public class FamilyTest extends AppTest {

    /**
     * The account the current test acts as. It is set by verified() (and so by account()) and by
     * login(), and openTree() waits for this user's own node, so one of those must run before
     * family().
     */
    private BackendServer.User me;

    /**
     * Runs before each test. The two FamilyActivity fields are static and would otherwise carry
     * over from an earlier test in the same JVM.
     */
    @Before
    public void setUp() {
        server();
        // 0 is the paternal tab: maternalTreeShowsTheMothersLine waits for this value after
        // clicking the father tab.
        FamilyActivity.IS_FATHER_FAMILY = 0;
        // editAManuallyAddedRelative asserts this flag becomes true after a save, so it must start
        // false for that assertion to mean anything.
        FamilyActivity.IS_REFRESH = false;
    }

    /** A fresh account that passed real-name verification (what the real-name approval stores on the server). */
    private BackendServer.User verified(String realName) {
        // Registers through the app, with nickname realName + "昵称" and the password "abc123" that
        // login() reuses later.
        String mobile = newMobile();
        register(mobile, realName + "昵称", "abc123");
        // The verification is written straight onto the server's user record after registration,
        // so the registration flow itself runs as for an unverified user.
        me = server().byMobile(mobile);
        me.isValiated = 1;
        me.realName = realName;
        return me;
    }

    /** FamilyActivity as the Mine tab opens it for a verified user, with the tree section opened. */
    private FamilyActivity family() {
        // The "authentication" extra is what the Mine tab passes (familyPageShowsTheUsersTree
        // asserts it); addingKinsfolkChecksItsInputs launches without it to get the verification
        // prompt.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class).putExtra("authentication", true);
        FamilyActivity f = launch(FamilyActivity.class, i);
        openTree(f);
        return f;
    }

    private void openTree(FamilyActivity f) {
        // The precept section's reply is awaited first, and only then is the genealogy section
        // opened.
        waitUntil("the precept reply", () -> f.findViewById(R.id.family_layout_precept_item).getVisibility() == View.VISIBLE);
        click(f, R.id.family_layout_genealogy);
        View help = f.findViewById(R.id.family_layout_genealogy_item_expla);
        // The tree counts as loaded when the user's own node is drawn and the explanation view is
        // hidden; that view is shown instead when there is no tree, as
        // unbindAnAncestorSendsNotices relies on for the empty maternal tab.
        waitUntil("the server's tree", () -> label(f, name(me)) != null && help.getVisibility() == View.GONE);
    }

    private static String name(BackendServer.User u) {
        // The node shows the real name, or the nickname when the real name is empty; a null
        // realName would throw here.
        return u.realName.isEmpty() ? u.name : u.realName;
    }

    /** The tree's label showing text, or null. */
    private static TextView label(Activity a, int web, String text) {
        // Searches only inside the given container (web) and returns the first exact match in
        // depth-first pre-order, so a node name drawn twice yields its topmost or leftmost label.
        List<TextView> found = new ArrayList<>();
        find(a.findViewById(web), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static TextView label(FamilyActivity f, String text) {
        return label(f, R.id.family_layout_genealogy_item_web, text);
    }

    /**
     * Pre-order walk: a view is checked before its children, and matching needs the whole text to
     * be equal, not just to contain it.
     */
    private static void find(View v, String text, List<TextView> into) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) into.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, into);
        }
    }

    private static void tap(FamilyActivity f, String node) {
        // The label is looked up again after the wait rather than reused, since the tree may be
        // rebuilt between the two lookups.
        waitUntil("node " + node, () -> label(f, node) != null);
        label(f, node).performClick();
    }

    /** Clicks the row showing text in the latest drop-down (a ListView or GridView in a PopupWindow). */
    private static void pick(String text) {
        // Only the most recently shown PopupWindow is searched, so pick must come right after the
        // click that opens the drop-down.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a drop-down", popup);
        AdapterView<?> list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter instead of read from the list's laid-out
            // children, so rows off screen are still found; the click then works only through a
            // listener that the row or one of its descendants carries, not through the list's
            // item-click listener.
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            List<TextView> hit = new ArrayList<>();
            find(row, text, hit);
            if (hit.isEmpty()) continue;
            View clickable = clickable(row);
            // Advances the main looper's clock by one second, running anything posted with a delay
            // up to then, before the click.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            clickable.performClick();
            // Runs the work the click posted, such as closing the popup and updating the screen.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return;
        }
        fail("no " + text + " in the drop-down");
    }

    /**
     * Returns the first AdapterView in pre-order under v, or null when the popup has none.
     */
    private static AdapterView<?> findList(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> a = findList(((ViewGroup) v).getChildAt(i));
                if (a != null) return a;
            }
        }
        return null;
    }

    /**
     * Returns v itself if it has a click listener, otherwise the first descendant with one in
     * pre-order, otherwise null.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** Waits for child to close and hands its result to parent, as the system would. */
    private static void back(Activity parent, Activity child) {
        // Robolectric does not deliver a finished screen's result to its caller on its own, so
        // this feeds the child's starting intent, result code and result data into the parent's
        // onActivityResult and then runs what it posts. With nested screens it must run innermost
        // first: add screen to selector, then selector to family page.
        waitUntil("the screen to close", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The menu item of a screen's title bar (right icon). */
    private static void menu(Activity a, String item) {
        // The title bar's right icon opens a drop-down whose rows are the menu items, such as
        // "编辑", "断连" and "删除".
        click(a, R.id.status_bar_layout_right_group_icon);
        pick(item);
    }

    private static void done(Activity a) {
        // The title bar's right text button, the "完成" that saves on the kinsfolk screen.
        click(a, R.id.status_bar_layout_right_group_tv);
    }

    /** Adds a kinsfolk through the add icon: reference person, relation, name; the tree then reloads. */
    private FamilyAddKinsfolkActivity startAdding(FamilyActivity f, String reference, String relation) {
        // Flow: add icon, then FamilySelectKinsfolk, where the reference person is chosen before
        // the relation, then FamilyAddKinsfolkActivity. The order matters because choosing a
        // person resets the relation to that person's first one (see addKinsfolkWithPortrait).
        click(f, R.id.family_layout_genealogy_item_add);
        FamilySelectKinsfolk select = follow(FamilySelectKinsfolk.class);
        click(select, R.id.family_select_kinsfolk_person);
        pick(reference);
        click(select, R.id.family_select_kinsfolk_relation);
        pick(relation);
        click(select, R.id.family_select_kinsfolk_button);
        // Kept so the caller can later hand the add screen's result back to this selector with
        // back(lastSelect, add).
        lastSelect = select;
        return follow(FamilyAddKinsfolkActivity.class);
    }

    /**
     * The selector of the latest startAdding() call; it is overwritten by each call, so it only
     * matches the add screen just returned.
     */
    private FamilySelectKinsfolk lastSelect;

    /**
     * Saves with just a name: done closes the add screen, its result goes to the selector and the
     * selector's to the family page, and the tree is awaited until the new name is drawn.
     */
    private void add(FamilyActivity f, String reference, String relation, String name) {
        FamilyAddKinsfolkActivity add = startAdding(f, reference, relation);
        type(add, R.id.family_add_kinsfolk_name_input, name);
        done(add);
        back(lastSelect, add);
        back(f, lastSelect);
        waitUntil(name + " in the tree", () -> label(f, name) != null);
    }

    /** The custom messages the "admin" account sent to the logged-in user, as Ext texts. */
    private static List<String> adminNotices(String data) {
        // Reads up to 100 messages of the logged-in account's one-to-one conversation with "admin"
        // and keeps the Ext text of those whose custom data equals data; for example
        // adminNotices("504") gives the texts of the messages with data "504".
        List<String> out = new ArrayList<>();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "admin").getMessage(100, null,
                new TIMValueCallBack<List<TIMMessage>>() {
                    // On error nothing is added, so a waitUntil around this simply tries again.
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(List<TIMMessage> msgs) {
                        for (TIMMessage m : msgs) {
                            // Every message's first element is cast to a custom element, so the
                            // conversation is expected to hold only custom messages.
                            TIMCustomElem e = (TIMCustomElem) m.getElement(0);
                            if (data.equals(new String(e.getData()))) out.add(new String(e.getExt()));
                        }
                    }
                });
        // The messages arrive through the callback; idling the main looper lets it run before the
        // list is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return out;
    }

    // Mine tab -> family page: the precept section, then the paternal tree holding the user
    @Test
    public void familyPageShowsTheUsersTree() {
        verified("张明");
        MainActivity main = launch(MainActivity.class);
        // Opens the Mine tab, whose family background entry starts the family page.
        click(main, R.id.main_menu4);
        View entry = main.findViewById(R.id.four_family_background);
        // The click is repeated until some screen start is recorded, because the entry only starts
        // the family page once the profile is loaded; peekNextStartedActivity leaves the intent in
        // place for follow() to take.
        waitUntil("the profile, then the family page", () -> {
            entry.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        FamilyActivity f = follow(FamilyActivity.class);
        assertTrue(f.getIntent().getBooleanExtra("authentication", false));
        openTree(f);
        assertEquals(View.GONE, f.findViewById(R.id.family_layout_genealogy_item_expla).getVisibility());
        // Opening the tree section leaves the precept section's content hidden.
        assertEquals(View.GONE, f.findViewById(R.id.family_layout_precept_item).getVisibility());
    }

    // add a father with a portrait picked through the media selector; the tree reloads with him above
    @Test
    public void addKinsfolkWithPortrait() throws Exception {
        // The user's own sex is set to 2 on the server, yet the father relation fills in "男", so
        // the add screen's sex comes from the relation.
        verified("李强").sex = 2;
        FamilyActivity f = family();
        // Baseline for the file count; a successful save with a portrait adds two files, the
        // picture and its cropped copy.
        int files = server().files.size();
        FamilyAddKinsfolkActivity add = startAdding(f, "李强", "父亲");
        assertEquals("男", text(add, R.id.family_add_kinsfolk_sex));
        portrait(add, "father");
        type(add, R.id.family_add_kinsfolk_name_input, "李大山");
        type(add, R.id.family_add_kinsfolk_place_of_domicile, "广州");
        // the server refuses both pictures once: the done button comes back and the next 完成 saves
        BackendServer.Route upload = server().routeOf("/api/image/upload");
        java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();
        // The first two uploads get a failure reply and later ones go to the original handler; two
        // refusals cover both pictures of the first save.
        server().route("/api/image/upload", r -> refused.getAndIncrement() < 2 ? BackendServer.fail("上传失败") : upload.handle(r));
        try {
            done(add);
            // After both refusals the done button is enabled again, which is what lets the second
            // done below save.
            waitUntil("the done button again", () -> refused.get() == 2
                    && add.findViewById(R.id.status_bar_layout_right_group_tv).isEnabled());
        } finally {
            // Restored in finally so the original route is back even when the wait above fails.
            server().route("/api/image/upload", upload);
        }
        done(add);
        back(lastSelect, add);
        back(f, lastSelect);
        waitUntil("the father in the tree", () -> label(f, "李大山") != null);

        // The father's branch contains the user's label in a child row, so the user is drawn below
        // him.
        assertTrue("the user hangs below the father", below(label(f, "李大山"), label(f, "李强")));
        // the node keeps the uploaded portrait, served back by the stand-in
        FamilyAddKinsfolkActivity shown = openNode(f, "李大山");
        waitUntil("the profile", () -> "李大山".equals(text(shown, R.id.family_add_kinsfolk_name_input)));
        assertEquals("广州", text(shown, R.id.family_add_kinsfolk_place_of_domicile));
        // Only two files are added in all, so the refused attempts stored nothing.
        assertEquals(files + 2, server().files.size());
        // a relation chosen for the father is not kept when the daughter is chosen instead: her first is shown and used
        click(f, R.id.family_layout_genealogy_item_add);
        FamilySelectKinsfolk select = follow(FamilySelectKinsfolk.class);
        click(select, R.id.family_select_kinsfolk_person);
        pick("李大山");
        click(select, R.id.family_select_kinsfolk_relation);
        pick("妻子");
        click(select, R.id.family_select_kinsfolk_person);
        pick("李强");
        assertEquals("父亲", text(select, R.id.family_select_kinsfolk_relation));
        click(select, R.id.family_select_kinsfolk_button);
        assertEquals("男", text(follow(FamilyAddKinsfolkActivity.class), R.id.family_add_kinsfolk_sex));
    }

    /** Picks a portrait through the media selector: it hands back the picture and its cropped copy (in its cache). */
    private static void portrait(FamilyAddKinsfolkActivity add, String name) throws Exception {
        // The started selector intent is taken with getNextStartedActivity, so it is consumed here
        // and a later follow() does not see it; the selector itself never runs.
        click(add, R.id.family_add_kinsfolk_picture);
        Intent selector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The picture goes to the app's cache dir and its cropped copy to the selector library's
        // MEDIA_CACHE dir, the pair the selector would hand back.
        MediaEntity picked = new MediaEntity();
        picked.setPath(png(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png"));
        picked.setCutPath(png(new File(com.gy.yongyong.media.selector.tool.FileUtil.MEDIA_CACHE), name + "_cut.png"));
        // Calls the selector's static completion callback directly, as the selector does when the
        // user confirms a choice.
        MediaSelectorActivity.completeCallBack.onComplete(Collections.singletonList(picked));
    }

    /** Whether label b is drawn in the branch under label a (a label's parent is its couple row, then its branch). */
    private static boolean below(View a, View b) {
        // The branch is a's grandparent: the label's parent is its couple row and the row's parent
        // is the branch.
        View branch = (View) a.getParent().getParent();
        // Walks from b up its ancestors; b counts as below a when one of them is a direct child of
        // a's branch other than a's couple row. Example: a in row R under branch B, b inside a
        // child container C of B: C's parent is B and C is not R, so true; a spouse in R itself
        // gives false at that level.
        for (View v = b; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() == branch && v != a.getParent()) return true;
        }
        return false;
    }

    /**
     * Clicks the confirm button of the dialog the harness reports as current and runs what the
     * click posts.
     */
    private static void confirm() {
        View ok = dialog().findViewById(R.id.error_dialog_confirm);
        ok.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // the mother's tab shows the mother's line: the mother, her husband and their child
    @Test
    public void maternalTreeShowsTheMothersLine() {
        verified("周文");
        FamilyActivity f = family();
        // The mother is added as the father's wife, since the maternal tab is built from the
        // mother's side.
        add(f, "周文", "父亲", "周父");
        add(f, "周父", "妻子", "吴母");
        click(f, R.id.family_layout_genealogy_item_mother);
        // The mother must be the first child of her couple row and the user must be drawn in her
        // branch.
        waitUntil("the maternal tree, the mother at its top", () -> label(f, "吴母") != null
                && ((ViewGroup) label(f, "吴母").getParent()).getChildAt(0) == label(f, "吴母")
                && label(f, "周文") != null && below(label(f, "吴母"), label(f, "周文")));
        // The add icon is hidden on the maternal tab, so kinsfolk are only added on the paternal
        // one.
        assertEquals(View.GONE, f.findViewById(R.id.family_layout_genealogy_item_add).getVisibility());
        click(f, R.id.family_layout_genealogy_item_father);
        // Switching back sets the static tab flag to 0 and redraws the father's line.
        waitUntil("the paternal tree again", () -> FamilyActivity.IS_FATHER_FAMILY == 0
                && below(label(f, "周父"), label(f, "周文")));
    }

    // a registered member's node opens the profile screen with the account's data
    @Test
    public void registeredNodeOpensItsProfile() {
        verified("郑和");
        // Written on the server record so the profile screen has a birthplace to show.
        me.birthAddress = "广东省广州市";
        FamilyActivity f = family();
        tap(f, "郑和");
        FamilyPersonInfoActivity info = follow(FamilyPersonInfoActivity.class);
        // The profile has loaded once the user's handNum appears in this field.
        waitUntil("the profile", () -> text(info, R.id.family_map_info_chuanLain).contains(me.handNum));
        assertEquals("郑和", text(info, R.id.family_map_info_name));
        assertEquals("郑和昵称", text(info, R.id.family_map_info_nick));
        assertEquals("广东省广州市", text(info, R.id.family_map_info_birthday_address));
        // The user's own node is generation 1 in a tree with no ancestors.
        assertEquals("第1代", text(info, R.id.family_map_info_serial));
        // the login expired on the server: the tree does not load, and the user's node, drawn alone under the profile's name, still opens
        String token = MemberProfileUtil.getInstance().getToken();
        Integer account = server().tokens.remove(token);
        // A fresh family page with the same intent; with the tree request failing, the user's node
        // is drawn alone under the real name stored in MemberProfileUtil.
        FamilyActivity lone = launch(FamilyActivity.class, f.getIntent());
        settle();
        click(lone, R.id.family_layout_genealogy);
        tap(lone, MemberProfileUtil.getInstance().getRealName());
        follow(FamilyPersonInfoActivity.class);
        // Puts the session back for the rest of the test; this only runs when the steps above
        // pass.
        server().tokens.put(token, account);
    }

    // a relative added by hand: view, edit (twice: each 完成 saves a new portrait), back in view mode
    @Test
    public void editAManuallyAddedRelative() throws Exception {
        verified("孙立");
        FamilyActivity f = family();
        add(f, "孙立", "父亲", "孙父");
        // A hand-added relative opens FamilyAddKinsfolkActivity in view mode, with the reference
        // person shown and the fields disabled.
        FamilyAddKinsfolkActivity node = openNode(f, "孙父");
        waitUntil("the profile", () -> "孙父".equals(text(node, R.id.family_add_kinsfolk_name_input)));
        assertTrue(text(node, R.id.family_add_kinsfolk_person).contains("孙立"));
        assertFalse(node.findViewById(R.id.family_add_kinsfolk_name_input).isEnabled());
        // Two passes, each with a different place and portrait name, so each save stores a new
        // portrait and the second save is checked apart from the first.
        for (String place : new String[]{"杭州", "苏州"}) {
            menu(node, "编辑");
            // The edit warning says only the last change is kept; confirming it enables the
            // fields.
            assertTrue(texts(dialog().getWindow().getDecorView()).contains("系统只保存最后一次修改数据"));
            confirm();
            assertTrue(node.findViewById(R.id.family_add_kinsfolk_place_of_domicile).isEnabled());
            type(node, R.id.family_add_kinsfolk_place_of_domicile, place);
            portrait(node, place);
            done(node);
            // After a save the screen returns to view mode and sets FamilyActivity.IS_REFRESH.
            waitUntil("view mode after saving " + place, () -> !node.findViewById(R.id.family_add_kinsfolk_name_input).isEnabled());
            assertTrue(FamilyActivity.IS_REFRESH);
            // Reopening the node reads the saved place back from the server.
            FamilyAddKinsfolkActivity again = openNode(f, "孙父");
            waitUntil("the saved place " + place, () -> place.equals(text(again, R.id.family_add_kinsfolk_place_of_domicile)));
        }
    }

    // adding a brother makes a placeholder father ("?"); filling it in names him in the tree
    @Test
    public void fillInAPlaceholderAncestor() throws Exception {
        verified("钱进");
        FamilyActivity f = family();
        // Adding a brother with no father yet makes the tree draw a placeholder father labelled
        // "?".
        add(f, "钱进", "哥哥", "钱兄");
        tap(f, "?");
        FamilyAddKinsfolkActivity fill = follow(FamilyAddKinsfolkActivity.class);
        // The placeholder opens the add screen in FAMILY_ADD_KINSFOLK_UPDATE mode, so saving
        // updates the existing node.
        assertEquals(FamilyAddKinsfolkActivity.FAMILY_ADD_KINSFOLK_UPDATE, fill.getIntent().getIntExtra("kinsfolk_type", 0));
        assertEquals("男", text(fill, R.id.family_add_kinsfolk_sex));
        // Storage permissions are granted before the portrait is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        portrait(fill, "qian");
        // A name of two spaces gets past the screen and is refused by the server with the toast
        // below.
        type(fill, R.id.family_add_kinsfolk_name_input, "  ");
        done(fill);
        waitForToast("名字不能为空"); // the server's refusal: the screen can save again, with the same portrait
        type(fill, R.id.family_add_kinsfolk_name_input, "钱父");
        done(fill);
        // This screen was started from the family page directly, so its result goes straight to f.
        back(f, fill);
        // Any stored file whose name ends with "_qian_cut.png" must have content, so the retry
        // after the refusal still uploads the cropped picture with its bytes.
        server().files.forEach((name, bytes) -> assertTrue(name, !name.endsWith("_qian_cut.png") || bytes.length > 0));
        // The placeholder label is gone and the father's name is drawn in its place.
        waitUntil("the named father", () -> label(f, "钱父") != null && label(f, "?") == null);
        assertTrue(below(label(f, "钱父"), label(f, "钱兄")));
    }

    // unbinding an ancestor from his father cuts the line above; the tree's members get a notice
    @Test
    public void unbindAnAncestorSendsNotices() {
        verified("冯刚");
        FamilyActivity f = family();
        add(f, "冯刚", "父亲", "冯父");
        // The grandfather is added above the father so unbinding the father has a line to cut.
        add(f, "冯父", "父亲", "冯祖");
        FamilyAddKinsfolkActivity node = openNode(f, "冯父");
        waitUntil("the profile", () -> "冯父".equals(text(node, R.id.family_add_kinsfolk_name_input)));
        menu(node, "断连");
        // The unbind warning names the node whose ancestors disappear.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("断连后，冯父以上的亲人将不再出现在家谱中"));
        confirm();
        back(f, node);
        waitUntil("the grandfather gone", () -> label(f, "冯祖") == null && label(f, "冯父") != null);
        // Exactly one custom message with data "504" from "admin" must arrive after the unbind.
        waitUntil("the notice", () -> adminNotices("504").size() == 1);
        assertTrue(adminNotices("504").get(0).contains("已经成功断开冯父和他(她)父亲的关系"));
        // a later reload (switching tabs) sends nothing again
        click(f, R.id.family_layout_genealogy_item_mother);
        View help = f.findViewById(R.id.family_layout_genealogy_item_expla);
        waitUntil("no maternal tree", () -> help.getVisibility() == View.VISIBLE);
        click(f, R.id.family_layout_genealogy_item_father);
        waitUntil("the tree again", () -> help.getVisibility() == View.GONE && label(f, "冯父") != null);
        // Reloading the tree does not send the notice a second time.
        assertEquals(1, adminNotices("504").size());
        // The system notification screen lists the notice under "家谱变更通知".
        Activity notices = launch(com.elnero.cloud.activity.SystemNotificationActivity.class);
        waitUntil("the notice listed", () -> texts(notices.getWindow().getDecorView()).contains("家谱变更通知"));
    }

    // a relative the user created (a brother) can be deleted from his screen's menu
    @Test
    public void deleteANodeTheUserCreated() {
        verified("褚云");
        FamilyActivity f = family();
        add(f, "褚云", "弟弟", "褚弟");
        FamilyAddKinsfolkActivity node = openNode(f, "褚弟");
        waitUntil("the profile", () -> "褚弟".equals(text(node, R.id.family_add_kinsfolk_name_input)));
        // Choosing "删除" needs no confirm dialog here; the screen closes and its result makes the
        // tree reload.
        menu(node, "删除");
        back(f, node);
        waitUntil("the brother gone", () -> label(f, "褚弟") == null && label(f, "褚云") != null);
    }

    // add then edit the family precept; the page shows the newest, the history lists both
    @Test
    public void preceptAddEditAndHistory() {
        verified("卫平");
        FamilyActivity f = family();
        String[] texts = {"耕读传家", "勤俭持家"};
        // Two passes: the first adds a precept and the second edits it, as the screen's title
        // shows.
        for (int i = 0; i < 2; i++) {
            click(f, R.id.family_layout_precept);
            click(f, R.id.family_layout_precept_item_text);
            FamilyUpdatePreachActivity edit = follow(FamilyUpdatePreachActivity.class);
            assertEquals(i == 0 ? "添加家训" : "修改家训", text(edit, R.id.family_update_preach_title));
            ((LinefeedInputView) edit.findViewById(R.id.family_update_preach_input_view)).setEditText(texts[i]);
            click(edit, R.id.family_update_preach_button);
            back(f, edit);
            String t = texts[i];
            waitUntil("the precept", () -> t.equals(text(f, R.id.family_layout_precept_item_text)));
        }
        // The precept's author is the user's real name.
        assertEquals("卫平", text(f, R.id.family_layout_precept_item_person));
        click(f, R.id.family_layout_precept_record);
        Activity history = follow(FamilyPreachActivity.class);
        AdapterView<?> list = history.findViewById(R.id.family_preach_record_item);
        // The history lists both precepts, and row 0 holds the newest.
        waitUntil("the history", () -> list.getAdapter().getCount() == 2);
        List<TextView> hit = new ArrayList<>();
        find(list.getAdapter().getView(0, null, list), "勤俭持家", hit);
        assertEquals(1, hit.size());
        assertEquals(View.GONE, history.findViewById(R.id.null_bg).getVisibility());
    }

    // the pedigree section loads the whole tree; its full-screen view draws it
    @Test
    public void fullScreenPedigree() {
        verified("蒋涛");
        FamilyActivity f = family();
        add(f, "蒋涛", "父亲", "蒋父");
        click(f, R.id.family_layout_pedigree);
        // The pedigree section draws the whole tree in its own web container, apart from the
        // genealogy one.
        waitUntil("the pedigree", () -> label(f, R.id.family_layout_pedigree_web, "蒋父") != null);
        click(f, R.id.family_layout_pedigree_item);
        Activity full = follow(FamilyPedigreeActivity.class);
        // The full-screen view draws the same tree, with the user below the father.
        assertTrue(below(label(full, R.id.family_pedigree_web, "蒋父"), label(full, R.id.family_pedigree_web, "蒋涛")));
    }

    // adding kinsfolk: only verified users may; a name is needed; a birthday cannot follow the death date
    @Test
    public void addingKinsfolkChecksItsInputs() {
        verified("沈清");
        // Set after registration, so this account counts as unverified for the first launch.
        me.isValiated = 0;
        // Launched without the "authentication" extra, unlike family().
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class);
        FamilyActivity unverified = launch(FamilyActivity.class, i);
        openTree(unverified);
        click(unverified, R.id.family_layout_genealogy_item_add);
        // The add icon shows a dialog with "去认证" instead of the selector, and confirming it starts
        // AuthenticationActivity.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("去认证"));
        confirm();
        assertEquals(com.elnero.cloud.activity.authentication.AuthenticationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // family() launches with the "authentication" extra, and the add flow then proceeds even
        // though the server record still says unverified.
        FamilyActivity f = family();
        FamilyAddKinsfolkActivity add = startAdding(f, "沈清", "女儿");
        // A daughter relation fills in "女".
        assertEquals("女", text(add, R.id.family_add_kinsfolk_sex));
        done(add);
        // Saving with an empty name is refused on the screen with a toast.
        assertEquals("名字不能为空", toast());
        type(add, R.id.family_add_kinsfolk_name_input, "沈女");
        // Birth year 2001 after death year 1999 is refused with a toast, and the screen stays
        // open.
        setDate(add, R.id.family_add_kinsfolk_birthday, "2001");
        setDate(add, R.id.family_add_kinsfolk_die, "1999");
        done(add);
        assertEquals("生日不得大于死亡日期", toast());
        assertFalse(add.isFinishing());
        // Clearing the death year removes the conflict, so this save succeeds.
        setDate(add, R.id.family_add_kinsfolk_die, "");
        done(add);
        back(lastSelect, add);
        back(f, lastSelect);
        waitUntil("the daughter below", () -> label(f, "沈女") != null && below(label(f, "沈清"), label(f, "沈女")));
    }

    /**
     * Sets only the year field inside the date input view; the other date parts are left as they
     * are.
     */
    private static void setDate(Activity a, int view, String year) {
        ((TextView) a.findViewById(view).findViewById(R.id.date_input_year)).setText(year);
    }

    // ---- two or more accounts ----

    /** A verified account, registered through the app (it is logged in afterwards). */
    private BackendServer.User account(String realName) {
        // Each call registers through the app, so the newest account becomes both me and the
        // logged-in one.
        BackendServer.User u = verified(realName);
        return u;
    }

    /**
     * Logs in through the app with the password verified() registered, and points me at this
     * account so family() waits for its node.
     */
    private void login(BackendServer.User u) {
        logIn(u.mobile, "abc123");
        me = u;
    }

    /** Makes a and b friends in the IM stand-in (each asks the other, as the friend request and its acceptance do); the app's IM login stays. */
    private static void friends(BackendServer.User a, BackendServer.User b) {
        // The current IM login is saved so it can be restored after the two logins below.
        String current = TIMManager.getInstance().getLoginUser();
        // Each side logs in and sends a friend request to the other, which together make the
        // friendship, as a request and its acceptance do.
        for (BackendServer.User[] p : new BackendServer.User[][]{{a, b}, {b, a}}) {
            TIMManager.getInstance().login(String.valueOf(p[0].userId), p[0].imUserSign, null);
            com.tencent.imsdk.TIMFriendshipManager.getInstance()
                    .addFriend(new com.tencent.imsdk.friendship.TIMFriendRequest(String.valueOf(p[1].userId)), null);
        }
        // The login id is parsed as a userId to find its IM sign on the server, so the current IM
        // user must be a numeric id the server knows.
        TIMManager.getInstance().login(current, server().users.get(Integer.parseInt(current)).imUserSign, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A request the app would send for u (with u's session), for set-up that other screens own. */
    private static com.google.gson.JsonObject call(BackendServer.User u, String path, String... kv) throws Exception {
        // Each call gets a new server token for u, so u does not need to be the logged-in account.
        StringBuilder body = new StringBuilder("token=" + server().newToken(u));
        // kv holds key and value pairs and must have an even length; only values are URL-encoded,
        // so keys must be plain.
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://203.0.113.10:9501" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
            // Returns the "result" object of the JSON reply; tests read "data", "statusCode" or
            // "id" from it.
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result");
        }
    }

    /** The IM messages of the logged-in account's chat with peer, as the chat's message list shows them. */
    private static Activity chat(String peer) {
        // Reads up to 50 messages of the logged-in account's conversation with peer.
        List<TIMMessage> got = new ArrayList<>();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getMessage(50, null,
                new TIMValueCallBack<List<TIMMessage>>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(List<TIMMessage> msgs) {
                        got.addAll(msgs);
                    }
                });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The messages are fed into the chat UI's own MessageLayout inside a bare activity, so
        // card texts and click listeners are those the real chat list would show.
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout list =
                new com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout(host);
        host.setContentView(list);
        List<com.tencent.qcloud.tim.uikit.modules.message.MessageInfo> infos = new ArrayList<>();
        for (TIMMessage m : got) {
            infos.add(com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil.TIMMessage2MessageInfo(m));
        }
        list.setMessages(infos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host;
    }

    /** Taps the message card whose text contains text (its content frame). */
    private static void tapCard(Activity chat, String text) {
        // Each TextView whose text contains text is tried in pre-order; the nearest ancestor with
        // a click listener, or the view itself, gets the click. A match with no clickable ancestor
        // is skipped and the next one is tried.
        List<TextView> all = new ArrayList<>();
        collectTexts(chat.getWindow().getDecorView(), all);
        for (TextView t : all) {
            if (!t.getText().toString().contains(text)) continue;
            for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("no card " + text + " in " + texts(chat.getWindow().getDecorView()));
    }

    /**
     * Collects every TextView under v in pre-order.
     */
    private static void collectTexts(View v, List<TextView> into) {
        if (v instanceof TextView) into.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), into);
        }
    }

    // B grants A's copy request in the requests inbox; A copies: A's line joins B's under B's father
    @Test
    public void copyAFamilyTree() throws Exception {
        // b is created last, so b is logged in and is me when the family page opens.
        BackendServer.User a = account("欧阳一");
        BackendServer.User b = account("欧阳二");
        FamilyActivity bFamily = family();
        add(bFamily, "欧阳二", "父亲", "欧阳父");
        // A's request, as A's view of B's profile (FriendInformation) sends it
        assertEquals(1, call(a, "/api/user/family/application", "toUserId", String.valueOf(b.userId)).get("statusCode").getAsInt());

        Activity inbox = launch(com.elnero.cloud.activity.inform.InformActivity.class);
        waitUntil("the request", () -> texts(inbox.getWindow().getDecorView()).contains("欧阳一申请复制你的家谱"));
        // B's inbox card offers "同意", which opens the consent screen.
        tapCard(inbox, "同意");
        Activity consent = follow(com.elnero.cloud.activity.inform.InformConsentActivity.class);
        waitUntil("the applicant", () -> texts(consent.getWindow().getDecorView()).contains("欧阳一申请复制你的家谱，确认后授权成功"));
        click(consent, R.id.inform_consent_group_confirm);
        waitUntil("granted", consent::isFinishing);

        // A's tree and inbox are checked with A's own session.
        login(a);
        Activity aInbox = launch(com.elnero.cloud.activity.inform.InformActivity.class);
        waitUntil("the grant", () -> texts(aInbox.getWindow().getDecorView()).contains("欧阳二同意了你复制家谱的申请"));
        tapCard(aInbox, "复制");
        Activity copy = follow(com.elnero.cloud.activity.inform.InformCopyFamilyActivity.class);
        waitUntil("B's tree", () -> label(copy, R.id.inform_copy_family_web, "欧阳父") != null);
        // Tapping B's father in the copied tree chooses him as the node A's line hangs under.
        label(copy, R.id.inform_copy_family_web, "欧阳父").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("欧阳父", text(copy, R.id.inform_copy_family_father));
        click(copy, R.id.inform_copy_family_confirm);
        waitUntil("copied", copy::isFinishing);
        // The copy sends A one custom message from "admin" with data "503".
        waitUntil("the change notice", () -> adminNotices("503").size() == 1);
        assertTrue(adminNotices("503").get(0).contains("已经成功复制欧阳二（同意人）的家谱"));

        FamilyActivity f = family();
        waitUntil("B's father above A", () -> label(f, "欧阳父") != null && below(label(f, "欧阳父"), label(f, "欧阳一")));
        // B's node in A's tree is a registered account, so it opens the profile screen with B's
        // handNum.
        tap(f, "欧阳二");
        FamilyPersonInfoActivity relative = follow(FamilyPersonInfoActivity.class);
        waitUntil("B's profile", () -> text(relative, R.id.family_map_info_chuanLain).contains(b.handNum));
    }

    /** Announcer a, reviewer r (a friend in a's tree through a granted copy), and the deceased friend d. */
    private BackendServer.User[] obituaryCast(boolean reviewerLoggedIn) throws Exception {
        // Creation order decides the logged-in account: the last account() call wins. With
        // reviewerLoggedIn, r is created last and is me; otherwise a is.
        BackendServer.User d = account("故人甲");
        BackendServer.User r = reviewerLoggedIn ? null : account("审阅乙");
        BackendServer.User a = account("报丧丙");
        if (reviewerLoggedIn) r = account("审阅乙");
        // r creates a father node and relates it to r as "父亲"; the node id comes back in "data".
        com.google.gson.JsonObject father = call(r, "/api/user/death", "action", "1", "name", "乙父", "sex", "1",
                "whoId", String.valueOf(r.userId), "userId", String.valueOf(r.userId));
        call(r, "/api/user/create/relation", "relationName", "父亲", "relationUserId", father.get("data").getAsString(),
                "userId", String.valueOf(r.userId));
        // a asks to copy r's tree; r lists the requests of type "1" and grants the first one.
        call(a, "/api/user/family/application", "toUserId", String.valueOf(r.userId));
        call(r, "/api/user/handle/family/application", "action", "1", "id",
                call(r, "/api/user/family/application", "type", "1").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
        // a copies r's tree under r's father with no mother node, which puts r into a's tree as a
        // relative.
        assertEquals(1, call(a, "/api/user/copy/family", "toUserId", String.valueOf(r.userId),
                "fatherNodeId", father.get("data").getAsString(), "motherNodeId", "0").get("statusCode").getAsInt());
        // a becomes IM friends with both r and d, so a can announce d's death and invite r.
        friends(a, r);
        friends(a, d);
        return new BackendServer.User[]{a, r, d};
    }

    // announce a friend's death: time, committee, address, SMS code, reviewer, notify all -> sent for review
    @Test
    public void announceADeath() throws Exception {
        // Called with false, so a is logged in as the announcer.
        BackendServer.User[] cast = obituaryCast(false);
        BackendServer.User r = cast[1], d = cast[2];
        // the friend groups the contacts tab loads
        com.elnero.commonality.Vo.groupingList.clear();
        com.elnero.commonality.friendSelected.bean.FriendSelectedBean group = new com.elnero.commonality.friendSelected.bean.FriendSelectedBean();
        group.setGruopName("朋友");
        com.elnero.commonality.Vo.groupingList.add(group);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.elnero.cloud.activity.obituary.ObituaryActivity.class)
                .putExtra("usid", String.valueOf(d.userId)).putExtra("name", "故人甲").putExtra("birthday", 0L);
        Activity announce = launch(com.elnero.cloud.activity.obituary.ObituaryActivity.class, i);
        click(announce, R.id.friend_info_obituary_time_background);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.NumberPicker years = pop.findViewById(R.id.obituary_pop_window_year);
        String thisYear = String.valueOf(java.time.Year.now().getValue());
        // The year picker's last value is this year, and the screen's text follows the chosen
        // year.
        assertEquals("the last year is this one", thisYear, years.getDisplayedValues()[years.getMaxValue()]);
        int first = years.getValue();
        years.setValue(years.getMaxValue());
        // NumberPicker.setValue does not call the change listener, so it is called by hand with
        // the old and new values.
        shadowOf(years).getOnValueChangeListener().onValueChange(years, first, years.getMaxValue());
        pop.findViewById(R.id.obituary_pop_window_confirm).performClick();
        assertTrue(text(announce, R.id.friend_info_obituary_time_text).startsWith(thisYear + "年"));
        type(announce, R.id.friend_info_obituary_futurity, "治丧委员会甲");
        type(announce, R.id.friend_info_obituary_address, "殡仪馆一号厅");
        click(announce, R.id.friend_info_obituary_btn);
        // The SMS code from before is kept so the wait can tell when a new one has been issued.
        String before = server().smsCode(me.mobile);
        dialog().findViewById(R.id.send_verification_code_confirm).performClick();
        waitUntil("the code dialog", () -> dialog() != null && dialog().findViewById(R.id.obituary_verify_input) != null
                && server().smsCode(me.mobile) != null && !server().smsCode(me.mobile).equals(before));
        ((TextView) dialog().findViewById(R.id.obituary_verify_input)).setText(server().smsCode(me.mobile));
        dialog().findViewById(R.id.obituary_verify_button).performClick();
        Activity generate = follow(com.elnero.cloud.activity.obituary.ObituaryGenerateActivity.class);
        // The generate screen receives the chosen date in the form year-month-day.
        assertTrue(generate.getIntent().getStringExtra("date").startsWith(thisYear + "-"));

        click(generate, R.id.friend_info_obituary_generate_button);
        // The send button turns disabled when tapped without a chosen approver.
        assertFalse("nothing to send before a choice", generate.findViewById(R.id.friend_info_obituary_generate_button).isEnabled());
        click(generate, R.id.obituary_generate_selector_kinsfolk);
        Activity selector = follow(com.elnero.commonality.friendSelected.KinsfolkSelectorActivity.class);
        AdapterView<?>[] grid = new AdapterView<?>[1];
        // When the selector's item view is not there yet, an empty View is searched instead, so
        // findList gives null and the wait retries; grid[0] keeps the found list for use after the
        // wait.
        waitUntil("the relatives", () -> (grid[0] = findList(selector.findViewById(R.id.friend_selected_item_item) == null
                ? new View(selector) : selector.findViewById(R.id.friend_selected_item_item))) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 1);
        // The single row is r, the relative a gained through the copy.
        grid[0].getAdapter().getView(0, null, (ViewGroup) grid[0]).performClick();
        click(selector, R.id.kinsfolk_selector_confirm);
        back(generate, selector);
        // Notify all friends as well as the approver.
        click(generate, R.id.friend_info_obituary_generate_all);
        click(generate, R.id.friend_info_obituary_generate_button);
        waitUntil("the sent dialog", () -> dialog() != null && dialog().findViewById(R.id.obituary_verify_input) == null
                && dialog().isShowing());

        // the sent dialog closes after 3 s and the friend's profile opens again
        waitUntil("the friend's profile", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(com.elnero.cloud.activity.friend.FriendInformation.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // r's session is used to read the invitation in r's chat with a.
        login(r);
        Activity chat = chat(String.valueOf(cast[0].userId));
        assertTrue(texts(chat.getWindow().getDecorView()).contains("邀请你审阅故人甲的讣告信息。"));
    }

    /** An obituary a announced for d, waiting for r, with the review invitation a's app sends r. */
    private String pendingObituary(BackendServer.User[] cast) throws Exception {
        // The announcement is posted with a's session, naming r as the approver and as the only
        // friend to notify; the returned id identifies it.
        BackendServer.User a = cast[0], r = cast[1], d = cast[2];
        String id = call(a, "/api/user/announce/death", "deathUserId", String.valueOf(d.userId), "deathDate", "2020-3-08 10",
                "life", "故人甲,生于1950年，于2020年3月08日10时仙逝。", "funeral", "委员会", "funeralAddress", "殡仪馆",
                "commitUserId", String.valueOf(r.userId), "noticeUserIds", r.userId + "").get("id").getAsString();
        // Sends r the custom IM message a's app would send, with data "368" and an ext holding the
        // obituary id and status 0, so the chat can show the invitation card.
        com.tencent.imsdk.IMBackend.sendCustom(String.valueOf(a.userId), String.valueOf(r.userId), false, "368",
                "{\"obituaryId\":\"" + id + "\",\"name\":\"报丧丙\",\"obituaryName\":\"故人甲\",\"status\":0}", "");
        return id;
    }

    // the reviewer opens the invitation from the chat and approves: the friend is marked deceased
    @Test
    public void reviewAnObituaryFromItsMessage() throws Exception {
        // r is logged in, so the chat read here is r's conversation with a.
        BackendServer.User[] cast = obituaryCast(true);
        pendingObituary(cast);
        tapCard(chat(String.valueOf(cast[0].userId)), "邀请你审阅故人甲的讣告信息。");
        Activity detail = follow(com.tencent.qcloud.tim.uikit.base.ObituaryDetailActivity.class);
        View panel = detail.findViewById(R.id.obituary_detail_background);
        // The approval panel is shown only to the approver of a pending obituary.
        waitUntil("the review panel", () -> panel.getVisibility() == View.VISIBLE);
        assertTrue(text(detail, R.id.obituary_detail_content).contains("仙逝"));
        assertEquals("报丧丙", text(detail, R.id.obituary_detail_person));
        click(detail, R.id.obituary_detail_confirm);
        waitUntil("the panel gone", () -> panel.getVisibility() == View.GONE);
        com.google.gson.JsonObject profile = call(cast[1], "/api/user/profile", "type", "1", "userId", String.valueOf(cast[2].userId))
                .getAsJsonObject("data");
        // After approval d's profile status reads 2, seen with r's session.
        assertEquals(2, profile.get("status").getAsInt());
    }

    // obituary review: only the chosen reviewer reviews, once; a rejection tells the announcer; no second obituary
    @Test
    public void obituaryReviewRules() throws Exception {
        // a is logged in, so the rejection card is read from a's chat with r.
        BackendServer.User[] cast = obituaryCast(false);
        BackendServer.User a = cast[0], r = cast[1], d = cast[2];
        String id = pendingObituary(cast);
        // A user who is not the chosen approver is refused.
        assertEquals("你不是该讣告的审阅人", call(a, "/api/user/announce", "id", id, "action", "2").get("data").getAsString());
        // action "3" is accepted once, and any later action on the same id is refused as already
        // done.
        assertEquals(1, call(r, "/api/user/announce", "id", id, "action", "3").get("statusCode").getAsInt());
        assertEquals("该讣告已审阅", call(r, "/api/user/announce", "id", id, "action", "2").get("data").getAsString());
        String card = texts(chat(String.valueOf(r.userId)).getWindow().getDecorView());
        assertTrue(card, card.contains("讣告审阅驳回") && card.contains("故人甲的讣告被审阅乙驳回"));
        // After the rejection d's status stays 0.
        assertEquals(0, call(a, "/api/user/profile", "type", "1", "userId", String.valueOf(d.userId))
                .getAsJsonObject("data").get("status").getAsInt());
        // A second announcement for the same person is allowed after a rejection; once it is
        // approved, a third is refused.
        String again = pendingObituary(cast);
        call(r, "/api/user/announce", "id", again, "action", "2");
        assertEquals("该账号已发布讣告！", call(a, "/api/user/announce/death", "deathUserId", String.valueOf(d.userId),
                "commitUserId", String.valueOf(r.userId)).get("data").getAsString());
    }

    // a notified friend reads the published obituary from its message
    @Test
    public void readAPublishedObituary() throws Exception {
        BackendServer.User[] cast = obituaryCast(true);
        String id = pendingObituary(cast);
        // r approves with action "2", and the published obituary then appears in r's chat with a.
        call(cast[1], "/api/user/announce", "id", id, "action", "2");
        Activity chat = chat(String.valueOf(cast[0].userId));
        assertTrue(texts(chat.getWindow().getDecorView()).contains("讣告"));
        tapCard(chat, "故人甲,生于1950年");
        Activity detail = follow(com.tencent.qcloud.tim.uikit.base.ObituaryDetailActivity.class);
        // Opened from the published card, the detail screen gets type true and hides the approval
        // panel.
        assertTrue(detail.getIntent().getBooleanExtra("type", false));
        waitUntil("the obituary", () -> text(detail, R.id.obituary_detail_content).contains("仙逝"));
        // The address text carries the prefix "治丧地点：", which is removed before comparing.
        assertEquals("殡仪馆", text(detail, R.id.obituary_detail_address).replace("治丧地点：", ""));
        assertEquals(View.GONE, detail.findViewById(R.id.obituary_detail_background).getVisibility());
    }

    /** An article of u's, permanently stored and hidden (what the article screens do); its id. */
    private static String memorialArticle(BackendServer.User u, String title, String content) throws Exception {
        // The article is created, then stored permanently, then hidden; "data" holds its id.
        String id = call(u, "/api/article", "title", title, "content", content, "tagId", "1").get("data").getAsString();
        call(u, "/api/article/storage", "articleId", id);
        call(u, "/api/user/hidden/content", "modelType", "1", "modelId", id, "hidden", "1");
        return id;
    }

    /**
     * Opens the node's profile and then its article list, waiting for the profile first so the
     * node's data is there before the list opens.
     */
    private Activity nodeArticles(FamilyActivity f, String node) {
        FamilyAddKinsfolkActivity shown = openNode(f, node);
        waitUntil("the profile", () -> node.equals(text(shown, R.id.family_add_kinsfolk_name_input)));
        click(shown, R.id.family_add_kinsfolk_essay);
        return follow(com.elnero.cloud.activity.family.FamilyMultimediaActivity.class);
    }

    // attach one of the user's stored, hidden articles to a relative; the relative's list then holds it
    @Test
    public void attachMemorialMediaToARelative() throws Exception {
        verified("韩梅");
        // A public article, neither stored nor hidden, is created to show it is not accepted for
        // attaching.
        call(me, "/api/article", "title", "公开的文章", "content", "正文", "tagId", "1");
        memorialArticle(me, "祭父文", "父亲的一生");
        FamilyActivity f = family();
        add(f, "韩梅", "父亲", "韩父");
        Activity media = nodeArticles(f, "韩父");
        waitUntil("the empty list", () -> media.findViewById(R.id.family_multimedia_null).getVisibility() == View.VISIBLE);
        assertEquals("暂无文章", text(media, R.id.family_multimedia_null_tv));
        // On the empty list the title bar button opens the user's articles to choose from.
        done(media);
        waitUntil("the user's articles", () -> texts(media.getWindow().getDecorView()).contains("祭父文")
                && texts(media.getWindow().getDecorView()).contains("公开的文章"));
        done(media);
        assertEquals("至少选择一项", toast());
        // Tapping the public article leaves the selection empty, as the repeated toast shows.
        tapCard(media, "公开的文章");
        done(media);
        assertEquals("至少选择一项", toast());
        // Only the stored, hidden article can be chosen, and saving attaches it with the adder's
        // name.
        tapCard(media, "祭父文");
        done(media);
        waitUntil("the attached article", () -> texts(media.getWindow().getDecorView()).contains("添加者：韩梅")
                && !texts(media.getWindow().getDecorView()).contains("公开的文章"));
        // After attaching, the list is shown again and the button reads "添加".
        assertEquals("添加", text(media, R.id.status_bar_layout_right_group_tv));
    }

    // a relative's memorial article in detail: title, content, who added it
    @Test
    public void memorialMediaInDetail() throws Exception {
        verified("杨柳");
        String article = memorialArticle(me, "忆母亲", "母亲勤劳一生");
        FamilyActivity f = family();
        add(f, "杨柳", "父亲", "杨父");
        add(f, "杨父", "妻子", "杨母");
        FamilyAddKinsfolkActivity mother = openNode(f, "杨母");
        // Attaches the article to the mother directly through the server, using the node id from
        // the profile screen's "kinsfolk_user" extra.
        call(me, "/api/user/tree/node/model", "modelId", article, "whoId", mother.getIntent().getStringExtra("kinsfolk_user"),
                "modelType", "1");
        click(mother, R.id.family_add_kinsfolk_essay);
        Activity media = follow(com.elnero.cloud.activity.family.FamilyMultimediaActivity.class);
        waitUntil("the article", () -> texts(media.getWindow().getDecorView()).contains("忆母亲"));
        tapCard(media, "忆母亲");
        Activity detail = follow(com.elnero.cloud.activity.family.FamilyMultimediaDetailActivity.class);
        assertEquals("忆母亲", text(detail, R.id.family_multimedia_detail_title));
        assertEquals("添加者：杨柳", text(detail, R.id.family_multimedia_detail_bottom_author));
        waitUntil("the content", () -> text(detail, R.id.family_multimedia_detail_content).contains("母亲勤劳一生"));
    }

    /**
     * A hand-added relative's node opens FamilyAddKinsfolkActivity rather than the
     * registered-member profile.
     */
    private FamilyAddKinsfolkActivity openNode(FamilyActivity f, String name) {
        tap(f, name);
        return follow(FamilyAddKinsfolkActivity.class);
    }

    /**
     * Creates the directory if needed, writes a small fixed byte sequence into name and returns
     * its absolute path for MediaEntity.
     */
    private static String png(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        }
        return file.getAbsolutePath();
    }
}
