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

        TextView father = label(f, "李大山");
        View meLabel = label(f, "李强");
        assertTrue("the father is drawn above", father.getParent() != meLabel.getParent());
        // the node keeps the uploaded portrait, served back by the stand-in
        FamilyAddKinsfolkActivity shown = openNode(f, "李大山");
        waitUntil("the profile", () -> "李大山".equals(text(shown, R.id.family_add_kinsfolk_name_input)));
        assertEquals("广州", text(shown, R.id.family_add_kinsfolk_place_of_domicile));
        assertEquals(files + 2, server().files.size());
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
