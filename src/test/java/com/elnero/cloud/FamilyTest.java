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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

/** The family tree, kinsfolk, precept and obituary jobs (Y1-Y17). */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    private BackendServer.User me;

    @Before
    public void setUp() {
        server();
        FamilyActivity.IS_FATHER_FAMILY = 0;
        FamilyActivity.IS_REFRESH = false;
    }

    /** A fresh account that passed real-name verification (what W15's approval stores on the server). */
    private BackendServer.User verified(String realName) {
        String mobile = newMobile();
        register(mobile, realName + "昵称", "abc123");
        me = server().byMobile(mobile);
        me.isValiated = 1;
        me.realName = realName;
        return me;
    }

    /** FamilyActivity as the Mine tab opens it for a verified user, with the tree section opened. */
    private FamilyActivity family() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class).putExtra("authentication", true);
        FamilyActivity f = launch(FamilyActivity.class, i);
        openTree(f);
        return f;
    }

    private void openTree(FamilyActivity f) {
        waitUntil("the precept reply", () -> f.findViewById(R.id.family_layout_precept_item).getVisibility() == View.VISIBLE);
        click(f, R.id.family_layout_genealogy);
        waitUntil("the tree", () -> label(f, name(me)) != null);
    }

    private static String name(BackendServer.User u) {
        return u.realName.isEmpty() ? u.name : u.realName;
    }

    /** The tree's label showing text, or null. */
    private static TextView label(Activity a, int web, String text) {
        List<TextView> found = new ArrayList<>();
        find(a.findViewById(web), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static TextView label(FamilyActivity f, String text) {
        return label(f, R.id.family_layout_genealogy_item_web, text);
    }

    private static void find(View v, String text, List<TextView> into) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) into.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, into);
        }
    }

    private static void tap(FamilyActivity f, String node) {
        waitUntil("node " + node, () -> label(f, node) != null);
        label(f, node).performClick();
    }

    /** Clicks the row showing text in the latest drop-down (a ListView or GridView in a PopupWindow). */
    private static void pick(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a drop-down", popup);
        AdapterView<?> list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            List<TextView> hit = new ArrayList<>();
            find(row, text, hit);
            if (hit.isEmpty()) continue;
            View clickable = clickable(row);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            clickable.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return;
        }
        fail("no " + text + " in the drop-down");
    }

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
        waitUntil("the screen to close", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The menu item of a screen's title bar (right icon). */
    private static void menu(Activity a, String item) {
        click(a, R.id.status_bar_layout_right_group_icon);
        pick(item);
    }

    private static void done(Activity a) {
        click(a, R.id.status_bar_layout_right_group_tv);
    }

    /** Adds a kinsfolk through the add icon: reference person, relation, name; the tree then reloads. */
    private FamilyAddKinsfolkActivity startAdding(FamilyActivity f, String reference, String relation) {
        click(f, R.id.family_layout_genealogy_item_add);
        FamilySelectKinsfolk select = follow(FamilySelectKinsfolk.class);
        click(select, R.id.family_select_kinsfolk_person);
        pick(reference);
        click(select, R.id.family_select_kinsfolk_relation);
        pick(relation);
        click(select, R.id.family_select_kinsfolk_button);
        lastSelect = select;
        return follow(FamilyAddKinsfolkActivity.class);
    }

    private FamilySelectKinsfolk lastSelect;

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
        List<String> out = new ArrayList<>();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "admin").getMessage(100, null,
                new TIMValueCallBack<List<TIMMessage>>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(List<TIMMessage> msgs) {
                        for (TIMMessage m : msgs) {
                            TIMCustomElem e = (TIMCustomElem) m.getElement(0);
                            if (data.equals(new String(e.getData()))) out.add(new String(e.getExt()));
                        }
                    }
                });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return out;
    }

    // Y1: Mine tab -> family page: the precept section, then the paternal tree holding the user
    @Test
    public void familyPageShowsTheUsersTree() {
        verified("张明");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_menu4);
        View entry = main.findViewById(R.id.four_family_background);
        waitUntil("the profile, then the family page", () -> {
            entry.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        FamilyActivity f = follow(FamilyActivity.class);
        assertTrue(f.getIntent().getBooleanExtra("authentication", false));
        openTree(f);
        assertEquals(View.GONE, f.findViewById(R.id.family_layout_genealogy_item_expla).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.family_layout_precept_item).getVisibility());
    }

    // Y6: add a father with a portrait picked through the media selector; the tree reloads with him above
    @Test
    public void addKinsfolkWithPortrait() throws Exception {
        verified("李强");
        FamilyActivity f = family();
        int files = server().files.size();
        FamilyAddKinsfolkActivity add = startAdding(f, "李强", "父亲");
        assertEquals("男", text(add, R.id.family_add_kinsfolk_sex));
        click(add, R.id.family_add_kinsfolk_picture);
        Intent selector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // What the selector hands back after a pick and a crop: the picture and its cropped copy.
        MediaEntity picked = new MediaEntity();
        picked.setPath(png("father.png"));
        picked.setCutPath(png("father_cut.png"));
        MediaSelectorActivity.completeCallBack.onComplete(Collections.singletonList(picked));
        type(add, R.id.family_add_kinsfolk_name_input, "李大山");
        type(add, R.id.family_add_kinsfolk_place_of_domicile, "广州");
        done(add);
        back(lastSelect, add);
        back(f, lastSelect);
        waitUntil("the father in the tree", () -> label(f, "李大山") != null);

        assertTrue("the user hangs below the father", below(label(f, "李大山"), label(f, "李强")));
        // the node keeps the uploaded portrait, served back by the stand-in
        FamilyAddKinsfolkActivity shown = openNode(f, "李大山");
        waitUntil("the profile", () -> "李大山".equals(text(shown, R.id.family_add_kinsfolk_name_input)));
        assertEquals("广州", text(shown, R.id.family_add_kinsfolk_place_of_domicile));
        assertEquals(files + 2, server().files.size());
    }

    /** Whether label b is drawn in the branch under label a (a label's parent is its couple row, then its branch). */
    private static boolean below(View a, View b) {
        View branch = (View) a.getParent().getParent();
        for (View v = b; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() == branch && v != a.getParent()) return true;
        }
        return false;
    }

    private static void confirm() {
        View ok = dialog().findViewById(R.id.error_dialog_confirm);
        ok.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // Y2: the mother's tab shows the mother's line: the mother, her husband and their child
    @Test
    public void maternalTreeShowsTheMothersLine() {
        verified("周文");
        FamilyActivity f = family();
        add(f, "周文", "父亲", "周父");
        add(f, "周父", "妻子", "吴母");
        click(f, R.id.family_layout_genealogy_item_mother);
        waitUntil("the maternal tree", () -> FamilyActivity.IS_FATHER_FAMILY == 1 && label(f, "吴母") != null
                && label(f, "周文") != null && below(label(f, "吴母"), label(f, "周文")));
        assertEquals(View.GONE, f.findViewById(R.id.family_layout_genealogy_item_add).getVisibility());
        click(f, R.id.family_layout_genealogy_item_father);
        waitUntil("the paternal tree again", () -> FamilyActivity.IS_FATHER_FAMILY == 0
                && below(label(f, "周父"), label(f, "周文")));
    }

    // Y3: a registered member's node opens the profile screen with the account's data
    @Test
    public void registeredNodeOpensItsProfile() {
        verified("郑和");
        me.birthAddress = "广东省广州市";
        FamilyActivity f = family();
        tap(f, "郑和");
        FamilyPersonInfoActivity info = follow(FamilyPersonInfoActivity.class);
        waitUntil("the profile", () -> text(info, R.id.family_map_info_chuanLain).contains(me.handNum));
        assertEquals("郑和", text(info, R.id.family_map_info_name));
        assertEquals("郑和昵称", text(info, R.id.family_map_info_nick));
        assertEquals("广东省广州市", text(info, R.id.family_map_info_birthday_address));
        assertEquals("第1代", text(info, R.id.family_map_info_serial));
    }

    // Y4: a relative added by hand: view, edit (twice: each 完成 saves), back in view mode
    @Test
    public void editAManuallyAddedRelative() {
        verified("孙立");
        FamilyActivity f = family();
        add(f, "孙立", "父亲", "孙父");
        FamilyAddKinsfolkActivity node = openNode(f, "孙父");
        waitUntil("the profile", () -> "孙父".equals(text(node, R.id.family_add_kinsfolk_name_input)));
        assertTrue(text(node, R.id.family_add_kinsfolk_person).contains("孙立"));
        assertFalse(node.findViewById(R.id.family_add_kinsfolk_name_input).isEnabled());
        for (String place : new String[]{"杭州", "苏州"}) {
            menu(node, "编辑");
            assertTrue(texts(dialog().getWindow().getDecorView()).contains("系统只保存最后一次修改数据"));
            confirm();
            assertTrue(node.findViewById(R.id.family_add_kinsfolk_place_of_domicile).isEnabled());
            type(node, R.id.family_add_kinsfolk_place_of_domicile, place);
            done(node);
            waitUntil("view mode", () -> !node.findViewById(R.id.family_add_kinsfolk_name_input).isEnabled());
            assertTrue(FamilyActivity.IS_REFRESH);
            FamilyAddKinsfolkActivity again = openNode(f, "孙父");
            waitUntil("the saved place " + place, () -> place.equals(text(again, R.id.family_add_kinsfolk_place_of_domicile)));
        }
    }

    // Y5: adding a brother makes a placeholder father ("?"); filling it in names him in the tree
    @Test
    public void fillInAPlaceholderAncestor() {
        verified("钱进");
        FamilyActivity f = family();
        add(f, "钱进", "哥哥", "钱兄");
        tap(f, "?");
        FamilyAddKinsfolkActivity fill = follow(FamilyAddKinsfolkActivity.class);
        assertEquals(FamilyAddKinsfolkActivity.FAMILY_ADD_KINSFOLK_UPDATE, fill.getIntent().getIntExtra("kinsfolk_type", 0));
        assertEquals("男", text(fill, R.id.family_add_kinsfolk_sex));
        type(fill, R.id.family_add_kinsfolk_name_input, "钱父");
        done(fill);
        back(f, fill);
        waitUntil("the named father", () -> label(f, "钱父") != null && label(f, "?") == null);
        assertTrue(below(label(f, "钱父"), label(f, "钱兄")));
    }

    // Y7: unbinding an ancestor from his father cuts the line above; the tree's members get a notice
    @Test
    public void unbindAnAncestorSendsNotices() {
        verified("冯刚");
        FamilyActivity f = family();
        add(f, "冯刚", "父亲", "冯父");
        add(f, "冯父", "父亲", "冯祖");
        FamilyAddKinsfolkActivity node = openNode(f, "冯父");
        waitUntil("the profile", () -> "冯父".equals(text(node, R.id.family_add_kinsfolk_name_input)));
        menu(node, "断连");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("断连后，冯父以上的亲人将不再出现在家谱中"));
        confirm();
        back(f, node);
        waitUntil("the grandfather gone", () -> label(f, "冯祖") == null && label(f, "冯父") != null);
        waitUntil("the notice", () -> adminNotices("504").size() == 1);
        assertTrue(adminNotices("504").get(0).contains("已经成功断开冯父和他(她)父亲的关系"));
        // a later reload (switching tabs) sends nothing again
        click(f, R.id.family_layout_genealogy_item_mother);
        click(f, R.id.family_layout_genealogy_item_father);
        waitUntil("the tree again", () -> FamilyActivity.IS_FATHER_FAMILY == 0 && label(f, "冯父") != null);
        assertEquals(1, adminNotices("504").size());
        Activity notices = launch(com.elnero.cloud.activity.SystemNotificationActivity.class);
        waitUntil("the notice listed", () -> texts(notices.getWindow().getDecorView()).contains("家谱变更通知"));
    }

    // Y8: a relative the user created (a brother) can be deleted from his screen's menu
    @Test
    public void deleteANodeTheUserCreated() {
        verified("褚云");
        FamilyActivity f = family();
        add(f, "褚云", "弟弟", "褚弟");
        FamilyAddKinsfolkActivity node = openNode(f, "褚弟");
        waitUntil("the profile", () -> "褚弟".equals(text(node, R.id.family_add_kinsfolk_name_input)));
        menu(node, "删除");
        back(f, node);
        waitUntil("the brother gone", () -> label(f, "褚弟") == null && label(f, "褚云") != null);
    }

    // Y11, Y12: add then edit the family precept; the page shows the newest, the history lists both
    @Test
    public void preceptAddEditAndHistory() {
        verified("卫平");
        FamilyActivity f = family();
        String[] texts = {"耕读传家", "勤俭持家"};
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
        assertEquals("卫平", text(f, R.id.family_layout_precept_item_person));
        click(f, R.id.family_layout_precept_record);
        Activity history = follow(FamilyPreachActivity.class);
        AdapterView<?> list = history.findViewById(R.id.family_preach_record_item);
        waitUntil("the history", () -> list.getAdapter().getCount() == 2);
        List<TextView> hit = new ArrayList<>();
        find(list.getAdapter().getView(0, null, list), "勤俭持家", hit);
        assertEquals(1, hit.size());
        assertEquals(View.GONE, history.findViewById(R.id.null_bg).getVisibility());
    }

    // Y13: the pedigree section loads the whole tree; its full-screen view draws it
    @Test
    public void fullScreenPedigree() {
        verified("蒋涛");
        FamilyActivity f = family();
        add(f, "蒋涛", "父亲", "蒋父");
        click(f, R.id.family_layout_pedigree);
        waitUntil("the pedigree", () -> label(f, R.id.family_layout_pedigree_web, "蒋父") != null);
        click(f, R.id.family_layout_pedigree_item);
        Activity full = follow(FamilyPedigreeActivity.class);
        assertTrue(below(label(full, R.id.family_pedigree_web, "蒋父"), label(full, R.id.family_pedigree_web, "蒋涛")));
    }

    // Y6's rules: only verified users add kinsfolk; a name is needed; a birthday cannot follow the death date
    @Test
    public void addingKinsfolkChecksItsInputs() {
        verified("沈清");
        me.isValiated = 0;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class);
        FamilyActivity unverified = launch(FamilyActivity.class, i);
        openTree(unverified);
        click(unverified, R.id.family_layout_genealogy_item_add);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("去认证"));
        confirm();
        assertEquals(com.elnero.cloud.activity.authentication.AuthenticationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        FamilyActivity f = family();
        FamilyAddKinsfolkActivity add = startAdding(f, "沈清", "女儿");
        assertEquals("女", text(add, R.id.family_add_kinsfolk_sex));
        done(add);
        assertEquals("名字不能为空", toast());
        type(add, R.id.family_add_kinsfolk_name_input, "沈女");
        setDate(add, R.id.family_add_kinsfolk_birthday, "2001");
        setDate(add, R.id.family_add_kinsfolk_die, "1999");
        done(add);
        assertEquals("生日不得大于死亡日期", toast());
        assertFalse(add.isFinishing());
        setDate(add, R.id.family_add_kinsfolk_die, "");
        done(add);
        back(lastSelect, add);
        back(f, lastSelect);
        waitUntil("the daughter below", () -> label(f, "沈女") != null && below(label(f, "沈清"), label(f, "沈女")));
    }

    private static void setDate(Activity a, int view, String year) {
        ((TextView) a.findViewById(view).findViewById(R.id.date_input_year)).setText(year);
    }

    private FamilyAddKinsfolkActivity openNode(FamilyActivity f, String name) {
        tap(f, name);
        return follow(FamilyAddKinsfolkActivity.class);
    }

    private static String png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        }
        return file.getAbsolutePath();
    }
}
