/*
 * Robolectric tests drive the app's main shell, its Mine tab, the screens that tab opens and the
 * settings screens, then check both the UI and the backend records reached through server(). Most
 * tests register a fresh account, launch or follow a screen, act on its views, and wait for
 * asynchronous results by polling with waitUntil or waitForToast. The private helpers share one
 * pattern for screen-to-screen results: nextStarted pops the intent a screen just started, and
 * answer later hands that same intent back with a result, so the capture must come before the
 * answer. Other helpers write small PNG files, read IM conversation messages, find ViewPager pages
 * and click dialog buttons after idling the main looper.
 */
package com.elnero.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.MemberInformationActivity;
import com.elnero.cloud.activity.PcLogin;
import com.elnero.cloud.activity.PcLoginOut;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.activity.friend.FriendLookInfo;
import com.elnero.cloud.activity.setting.ChangeMobileActivity;
import com.elnero.cloud.activity.setting.SettingActivity;
import com.elnero.cloud.activity.setting.SettingMessageActivity;
import com.elnero.cloud.activity.setting.SettingSuggestActivity;
import com.elnero.cloud.activity.setting.SettingVersionActivity;
import com.elnero.cloud.activity.setting.SwitchoverUserActivity;
import com.elnero.cloud.activity.setting.UpdatePasswordActivity;
import com.elnero.cloud.activity.setting.WriteOffActivity;
import com.elnero.cloud.fragment.FourFragment;
import com.elnero.cloud.fragment.OneFragment;
import com.elnero.cloud.fragment.ThreeFragment;
import com.elnero.cloud.fragment.TwoFragment;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.utils.FileTool;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.SharedPreferencesManager;
import com.elnero.commonality.zxing.CaptureActivity;
import com.gy.yongyong.media.selector.activity.MediaSelectorActivity;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.tencent.imsdk.IMBackend;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import backend.BackendServer;
import backend.SettingsRoutes;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main shell, the Mine tab and its screens, and the settings. */
public class MainSettingsTest extends AppTest {

    /**
     * Runs before every test and pins the server's Android release at 120; aboutAndManualUpdate
     * relies on 120 reading as current ("当前已是最新版本"), while tests needing a newer release raise it
     * to 121 themselves.
     */
    @Before
    public void setUp() {
        server().setAndroidVersion(120, "20.09.18", 0);
    }

    /**
     * Looks the user up by whichever id MemberProfileUtil holds on each call, so after a later
     * register or logIn it follows the newest account, and repeated calls see server changes made
     * in between.
     */
    private BackendServer.User me() {
        return server().users.get(MemberProfileUtil.getInstance().getUsid());
    }

    /** A fresh account, logged in, on MainActivity's Mine tab with the profile loaded. */
    private MainActivity mine(String name) {
        // A fresh mobile each call keeps the new account separate from any other registered in the
        // same test.
        register(newMobile(), name, "pass1234");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_menu4);
        // The profile loads asynchronously; waiting for the nick makes the later reads of the
        // four_info_* fields see loaded data rather than placeholders.
        waitUntil("the profile", () -> name.equals(text(main, R.id.four_info_nick)));
        return main;
    }

    /**
     * Walks every fragment of the support manager and returns the only visible one, failing if two
     * are visible; with none visible it returns null, which fails the callers' instanceof checks.
     */
    private Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull("one tab at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    /** Hands a screen the result of the screen it started for a result (which the test created or stood in for). */
    private void answer(Activity from, Intent started, int code, Intent data) {
        // Robolectric matches `started` against the intents `from` started for a result to recover
        // the request code, so it must be the intent captured from that screen; the idle then runs
        // the work onActivityResult posted before the caller asserts.
        shadowOf(from).receiveResult(started, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // A one-element array gives the lambda somewhere to store the intent, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen and the next call sees the one after it.
        waitUntil("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Writes an 8x8 PNG filled with one ARGB colour into the cache directory; a second call with
     * the same name overwrites the file.
     */
    private File png(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private List<TIMMessage> messages(String peer) {
        List<TIMMessage> out = new ArrayList<>();
        // Requests up to 50 messages of the one-to-one conversation with `peer`; an error is
        // ignored and leaves the list empty.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getMessage(50, null,
                new TIMValueCallBack<List<TIMMessage>>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(List<TIMMessage> list) {
                        out.addAll(list);
                    }
                });
        // Idling the main looper lets the callback add its messages before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    // tab 1 first, one tab shown at a time; a newer version is fetched silently; back once only warns
    @Test
    public void mainShellTabsUpdateAndBack() {
        register(newMobile(), "主页", "pass1234");
        // Raising the release to 121 before launching makes MainActivity find a newer version as
        // it starts.
        server().setAndroidVersion(121, "20.10.01", 0);
        MainActivity main = launch(MainActivity.class);
        // MainActivity opens on the first tab before any menu is clicked.
        assertTrue(shown(main) instanceof OneFragment);
        click(main, R.id.main_menu2);
        assertTrue(shown(main) instanceof TwoFragment);
        click(main, R.id.main_menu3);
        assertTrue(shown(main) instanceof ThreeFragment);
        click(main, R.id.main_menu4);
        assertTrue(shown(main) instanceof FourFragment);
        click(main, R.id.main_menu1);
        assertTrue(shown(main) instanceof OneFragment);
        // the downloaded release asks for the right to install unknown apps
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().getAction());
        // The downloaded package lands in the media selector's cache directory as app.apk and must
        // be non-empty.
        assertTrue(new File(com.gy.yongyong.media.selector.tool.FileUtil.MEDIA_CACHE + "app.apk").length() > 0);

        // Counting toasts first lets the final assertion check that exactly two warnings appeared,
        // one per press.
        int toasts = ShadowToast.shownToastCount();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        // after 2 s the first press is forgotten: another press warns again instead of leaving
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    // the Mine tab shows the profile and opens its entries
    @Test
    public void mineTabShowsTheProfile() {
        MainActivity main = mine("我的页");
        // The account label is "传联号: " followed by the server's handNum for this user.
        assertEquals("传联号: " + me().handNum, text(main, R.id.four_info_account));
        // A newly registered account shows star level 1 and an unverified status.
        assertEquals("星级:1", text(main, R.id.four_info_grade));
        assertEquals("未认证", text(main, R.id.four_account_authentication));
        click(main, R.id.four_setting);
        follow(SettingActivity.class);
        click(main, R.id.four_info_background);
        MemberInformationActivity info = follow(MemberInformationActivity.class);
        // The information screen opens with the nickname the account registered with.
        assertEquals("我的页", text(info, R.id.member_info_nick_input));
        click(main, R.id.four_account_auth_background);
        follow(com.elnero.cloud.activity.authentication.AuthenticationActivity.class);
    }

    // edit nickname, sex, birthday, addresses, signature and avatar; the Mine tab and the screen read them back
    @Test
    public void editOwnProfile() throws Exception {
        MainActivity main = mine("旧昵称");
        click(main, R.id.four_info_background);
        // The request intent is kept so the result can be handed back to MainActivity at the end.
        Intent request = nextStarted();
        // Launching with the same intent gives the screen the extras MainActivity sent.
        MemberInformationActivity info = launch(MemberInformationActivity.class, request);
        type(info, R.id.member_info_nick_input, "传联小王");
        click(info, R.id.member_info_commit);
        // A nickname containing 传联 is refused before anything is saved.
        waitForToast("昵称不可包含传联等关键字");

        type(info, R.id.member_info_nick_input, "新昵称");
        // The four text fields map to the server as infant→petName, birth→birthAddress,
        // address→placeAddress, inputView→introduction, the order checked on the petName line
        // below.
        type(info, R.id.member_info_infant_input, "小宝");
        type(info, R.id.member_info_birth, "浙江杭州");
        type(info, R.id.member_info_address, "上海");
        type(info, R.id.member_info_inputView, "一句签名");
        click(info, R.id.member_info_gender_text);
        // Choosing the girl option shows 女 here and is stored on the server as sex 2.
        tap(dialog(), R.id.gender_view_girl);
        assertEquals("女", text(info, R.id.member_info_gender_text));
        click(info, R.id.member_info_age);
        // The year wheel is the first child of the age picker's view group.
        NumberPicker year = (NumberPicker) ((android.view.ViewGroup) dialog().findViewById(R.id.member_info_age_picker)).getChildAt(0);
        // the user turns the year wheel to 1990
        ReflectionHelpers.callInstanceMethod(year, "setValueInternal",
                ClassParameter.from(int.class, 1990), ClassParameter.from(boolean.class, true));
        // The birthday text is read back from the field and reused for the server check and the
        // reopened screen.
        String birthday = text(info, R.id.member_info_age);
        assertTrue(birthday, birthday.startsWith("1990-"));

        // Both permissions are granted up front so the portrait click goes straight to the media
        // selector.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(info, R.id.member_info_portrait);
        assertEquals(MediaSelectorActivity.class.getName(), nextStarted().getComponent().getClassName());
        MediaEntity picked = new MediaEntity(png("photo.png", 0xff3366cc).getPath(), 0, "image/png", 8, 8);
        picked.setCutPath(png("cut.png", 0xffcc3366).getPath());
        // Calls the selector's static completeCallBack directly with one picked entity, as the
        // selector would on finishing; the entity carries both the full photo and a cut version.
        MediaSelectorActivity.completeCallBack.onComplete(Collections.singletonList(picked));
        click(info, R.id.member_info_commit);
        waitForToast("保存成功");
        // A successful save closes the information screen.
        assertTrue(info.isFinishing());

        BackendServer.User u = me();
        assertEquals("新昵称", u.name);
        assertEquals(2, u.sex);
        // The server keeps the birthday in seconds, so it is multiplied by 1000 into milliseconds
        // before formatting in the default time zone.
        assertEquals(birthday, new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.birthday * 1000)));
        assertEquals("小宝|浙江杭州|上海|一句签名", u.petName + "|" + u.birthAddress + "|" + u.placeAddress + "|" + u.introduction);
        // the original goes to headImgUrl, the cut picture to the thumbnail
        assertTrue(u.headImgUrl.endsWith("_photo.png"));
        assertTrue(u.thumbHeadImg.endsWith("_cut.png"));

        // Answering MainActivity's request with RESULT_OK makes the Mine tab refresh and show the
        // new nick.
        answer(main, request, Activity.RESULT_OK, null);
        waitUntil("the new nick", () -> "新昵称".equals(text(main, R.id.four_info_nick)));
        // Launched without the request extras, the screen has to load the saved profile itself.
        MemberInformationActivity again = launch(MemberInformationActivity.class);
        waitUntil("the saved profile", () -> "新昵称".equals(text(again, R.id.member_info_nick_input)));
        assertEquals(birthday, text(again, R.id.member_info_age));
        assertEquals("女", text(again, R.id.member_info_gender_text));
    }

    // page through photos, save one, send one to a friend
    @Test
    public void photoViewerPagesSavesAndSends() throws Exception {
        // The friend's numeric user id, as a string, is the peer id later used to read the IM
        // conversation.
        String friend = String.valueOf(server().byAccount(register(newMobile(), "收图人", "pass1234")).userId);
        register(newMobile(), "看图人", "pass1234");
        List<String> urls = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            // Uploads run asynchronously and their callbacks may arrive on another thread, hence
            // the synchronized add; urls follows completion order, not a.png then b.png, so later
            // checks name urls entries rather than files.
            FileTool.getInstance().upload(png(name, 0xff00aa00).getPath(), new FileTool.FileToolUploadingCallBank() {
                public void onSuccess(String url) {
                    synchronized (urls) {
                        urls.add(url);
                    }
                }

                public void onFailed(String error) {
                }

                public void onProgress(int progress) {
                }
            });
        }
        waitUntil("the uploads", () -> urls.size() == 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class);
        // Index 1 opens the second picture, hence the "2/2" counter.
        intent.putExtra("list", (Serializable) urls).putExtra("index", 1);
        PhotoViewerActivity viewer = launch(PhotoViewerActivity.class, intent);
        assertEquals("2/2", text(viewer, R.id.dynamic_picture_details_index));
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.dynamic_picture_details_look_viewPage);
        // Switching the pager to the first page updates the counter to "1/2".
        pager.setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.dynamic_picture_details_index));

        // A long press on a page opens the action dialog; downloading the shown picture reports
        // 保存成功.
        page(pager, 1).performLongClick();
        tap(dialog(), R.id.dynamic_picture_details_dialog_download);
        waitForToast("保存成功");

        page(pager, 0).performLongClick();
        tap(dialog(), R.id.dynamic_picture_details_dialog_friend);
        // Sending to a friend starts the friend picker.
        Intent pick = nextStarted();
        assertEquals(FriendSelectedActivity.class.getName(), pick.getComponent().getClassName());
        FriendSelectedListBean bean = new FriendSelectedListBean();
        bean.setUserId(friend);
        // Answers with result code 1002 and a one-entry list holding the friend's id, after which
        // the viewer sends the picture of page 0, urls.get(0), as an image message.
        answer(viewer, pick, 1002, new Intent().putExtra("list", new ArrayList<>(Arrays.asList(bean))));
        List<TIMMessage> sent = messages(friend);
        // Exactly one message reaches the friend, and its image path is the URL of the page that
        // was long-pressed.
        assertEquals(1, sent.size());
        assertEquals(urls.get(0), ((TIMImageElem) sent.get(0).getElement(0)).getPath());
    }

    /** The pager's view of a page (ViewPager keeps the page number in its children's layout params). */
    private View page(android.support.v4.view.ViewPager pager, int position) {
        // Only pages currently attached to the pager are children, so a page outside that range is
        // not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager's LayoutParams keeps the page number in a non-public field, read here by
            // reflection.
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) return child;
        }
        // Fails the calling test when no attached child holds that page number.
        throw new AssertionError("no page " + position);
    }

    private void tap(Dialog d, int id) {
        // Advances the main looper one second of virtual time so work posted before the click has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // dialogs answer after 500 ms
    }

    /** Opens the scanner from the Mine tab and hands MainActivity the code it read. */
    private void scan(MainActivity main, String code) {
        // Selecting the Mine tab first makes the scanner button reachable whichever tab was
        // showing.
        click(main, R.id.main_menu4);
        click(main, R.id.four_zxing);
        Intent request = nextStarted();
        // The scanner is launched with the captured request so its result can be routed back to
        // MainActivity.
        CaptureActivity capture = launch(CaptureActivity.class, request);
        capture.handleDecode(code); // the camera's part
        ShadowActivity s = shadowOf(capture);
        // The scanner's result code and intent are forwarded to MainActivity as the answer to its
        // scan request.
        answer(main, request, s.getResultCode(), s.getResultIntent());
    }

    // a person's code opens their page; a PC's code asks for approval and the PC bar shows
    @Test
    public void scanAPersonAndAPcLogin() {
        String other = String.valueOf(server().byAccount(register(newMobile(), "被扫者", "pass1234")).userId);
        MainActivity main = mine("扫码者");
        // Camera permission is granted before the first scan so the scanner opens without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A "userId:" code for another account opens FriendLookInfo for that person.
        scan(main, "userId:" + other);
        FriendLookInfo look = follow(FriendLookInfo.class);
        waitUntil("the person", () -> "被扫者".equals(text(look, R.id.friend_look_info_nick)));
        scan(main, "userId:" + me().userId); // one's own code opens one's own page
        com.elnero.cloud.activity.friend.FriendInformation own = follow(com.elnero.cloud.activity.friend.FriendInformation.class);
        waitUntil("one's own page", () -> "扫码者".equals(text(own, R.id.friend_info_nick)));
        // A code with neither known form shows the recognition-error toast.
        scan(main, "nonsense");
        waitForToast("抱歉，识别错误！");

        // The text after "randstr=" becomes the PC login token, stored on the server under the
        // scanning user's id.
        scan(main, "randstr=pc" + other);
        PcLogin pc = follow(PcLogin.class);
        click(pc, R.id.pc_status_apply);
        // Approving the login closes the PcLogin screen.
        waitUntil("the approval", pc::isFinishing);
        assertEquals("pc" + other, SettingsRoutes.pcLogins.get(me().userId));
        // Once the PC is logged in, MainActivity shows the PC bar.
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_pc_login).getVisibility());
        // the same code cannot log in twice
        PcLogin again = launch(PcLogin.class, pc.getIntent());
        click(again, R.id.pc_status_apply);
        waitForToast("二维码已失效");
    }

    // the PC bar -> log the PC out: the PC hears msgType 168 and the bar hides
    @Test
    public void logThePcClientOut() {
        MainActivity main = mine("下线者");
        String me = String.valueOf(me().userId);
        // PcLogin is launched directly with the "_data" extra instead of going through the
        // scanner, using the same "randstr=" form.
        PcLogin pc = launch(PcLogin.class, new Intent(main, PcLogin.class).putExtra("_data", "randstr=out" + me));
        click(pc, R.id.pc_status_apply);
        waitUntil("the PC bar", () -> main.findViewById(R.id.chat_pc_login).getVisibility() == View.VISIBLE);
        click(main, R.id.chat_pc_login);
        PcLoginOut out = follow(PcLoginOut.class);
        click(out, R.id.pc_login_out_apply);
        // Logging out needs a confirmation in the inquiry dialog.
        tap(dialog(), R.id.pop_up_window_inquiry_confirm);
        waitUntil("the logout", out::isFinishing);
        // The logout screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(out).getResultCode());
        assertEquals(View.GONE, main.findViewById(R.id.chat_pc_login).getVisibility());
        // The server drops the PC login stored under this user's id.
        assertNull(SettingsRoutes.pcLogins.get(Integer.valueOf(me)));
        TIMCustomElem last = (TIMCustomElem) messages("admin").get(0).getElement(0); // newest first
        // The custom message's data is the text "168" and its ext carries the forced-logout
        // wording.
        assertEquals("168", new String(last.getData()));
        assertTrue(new String(last.getExt()).contains("PC强制下线"));
    }

    // the hub shows the masked number and opens its rows; log out returns to login with the user cleared
    @Test
    public void settingsHubAndLogOut() {
        MainActivity main = mine("设置者");
        String mobile = me().mobile;
        click(main, R.id.four_setting);
        SettingActivity setting = follow(SettingActivity.class);
        // The number is masked as its first three digits and eight asterisks, e.g. 13812345678
        // shows as 138********.
        assertEquals(mobile.substring(0, 3) + "********", text(setting, R.id.setting_mobile_text));
        click(setting, R.id.setting_to_update_pwd);
        follow(UpdatePasswordActivity.class);
        click(setting, R.id.setting_version_suggest);
        follow(SettingSuggestActivity.class);

        // Exiting the app starts a home-category intent, leaving the settings screen in place so
        // the exit row can be used again.
        click(setting, R.id.setting_exit);
        tap(dialog(), R.id.setting_exit_dialog_exit_app);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        click(setting, R.id.setting_exit);
        // Exiting the account starts LoginActivity with CLEAR_TASK, clears the stored user id to 0
        // and changes the IM login status away from 1.
        tap(dialog(), R.id.setting_exit_dialog_exit_account);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, MemberProfileUtil.getInstance().getUsid());
        assertNotEquals(1, TIMManager.getInstance().getLoginStatus());
    }

    // prove the old number, get a code for the new one, confirm; the new number logs in
    @Test
    public void changeTheBoundMobile() {
        // The taken number belongs to another account, so offering it as the new number must be
        // refused.
        String taken = newMobile();
        register(taken, "占号者", "pass1234");
        register(newMobile(), "换号者", "pass1234");
        String fresh = newMobile();
        ChangeMobileActivity change = launch(ChangeMobileActivity.class);
        // A number that is not the account's own shows an inline error and keeps the new-number
        // field disabled.
        type(change, R.id.chang_mobile_input, "13900000000");
        assertEquals("手机号验证错误", text(change, R.id.chang_mobile_toast));
        assertFalse(change.findViewById(R.id.chang_mobile_new_input).isEnabled());
        // Typing the account's real number enables the new-number field.
        type(change, R.id.chang_mobile_input, me().mobile);
        assertTrue(change.findViewById(R.id.chang_mobile_new_input).isEnabled());
        type(change, R.id.chang_mobile_new_input, taken);
        click(change, R.id.chang_mobile_send);
        waitForToast("该手机号已注册");

        type(change, R.id.chang_mobile_new_input, fresh);
        // sendCode sends a code to the fresh number through the send button, and that code is
        // typed into the code field.
        type(change, R.id.chang_mobile_code_input, sendCode(change, R.id.chang_mobile_send, fresh));
        // The confirm button only becomes enabled once the form is complete.
        waitUntil("the confirm button", () -> change.findViewById(R.id.chang_mobile_confirm).isEnabled());
        click(change, R.id.chang_mobile_confirm);
        waitUntil("the change", change::isFinishing);
        // The screen finishes with result code 1000, and both the server record and the local
        // profile then hold the new number.
        assertEquals(1000, shadowOf(change).getResultCode());
        assertEquals(fresh, me().mobile);
        assertEquals(fresh, MemberProfileUtil.getInstance().getMobile());
    }

    // do-not-disturb on turns voice and vibration off, on the server too (posted as messageNotice, read as disturb)
    @Test
    public void notificationSettings() {
        register(newMobile(), "勿扰者", "pass1234");
        SettingMessageActivity msg = launch(SettingMessageActivity.class);
        Switch voice = msg.findViewById(R.id.setting_message_voice);
        Switch shake = msg.findViewById(R.id.setting_message_shake);
        Switch disturb = msg.findViewById(R.id.setting_message_disturb);
        // A new account starts with voice and vibration on and do-not-disturb off.
        assertTrue(voice.isChecked() && shake.isChecked() && !disturb.isChecked());
        disturb.performClick();
        // The wait also requires all three switches enabled again, so the server round-trip has
        // finished before the checked states are read.
        waitUntil("the switches", () -> me().disturb == 1 && me().voice == 0 && me().vibration == 0
                && voice.isEnabled() && shake.isEnabled() && disturb.isEnabled());
        assertFalse(voice.isChecked() || shake.isChecked());
        // The local preferences mirror the server: disturb 1 and voice 0.
        assertEquals(1, SharedPreferencesManager.getDisturb());
        assertEquals(0, SharedPreferencesManager.getVoice());

        // A reopened screen reads do-not-disturb as on.
        SettingMessageActivity reopened = launch(SettingMessageActivity.class);
        assertTrue(((Switch) reopened.findViewById(R.id.setting_message_disturb)).isChecked());
        ((Switch) reopened.findViewById(R.id.setting_message_voice)).performClick();
        // Turning voice back on leaves do-not-disturb set on the server.
        waitUntil("voice on", () -> me().voice == 1 && me().disturb == 1);
    }

    // feedback under 10 characters cannot be sent; 10 or more is stored and the field cleared
    @Test
    public void sendFeedback() {
        register(newMobile(), "建议者", "pass1234");
        SettingSuggestActivity suggest = launch(SettingSuggestActivity.class);
        // Three characters are below the 10-character minimum, so the send button stays disabled.
        type(suggest, R.id.setting_suggest_input, "太短了");
        assertFalse(suggest.findViewById(R.id.setting_suggest_button).isEnabled());
        // This text has 11 characters, enough to enable the button.
        type(suggest, R.id.setting_suggest_input, "希望家谱可以导出成图片");
        click(suggest, R.id.setting_suggest_button);
        waitForToast("提交成功");
        assertEquals("", text(suggest, R.id.setting_suggest_input));
        // The server keeps feedback as a list per user id; this account has exactly one entry.
        assertEquals(Arrays.asList("希望家谱可以导出成图片"), SettingsRoutes.feedback.get(me().userId));
    }

    // a newer release: the hub marks it, About lists its notes, the button downloads and installs it
    @Test
    public void aboutAndManualUpdate() {
        register(newMobile(), "升级者", "pass1234");
        SettingActivity setting = launch(SettingActivity.class);
        // At the pinned release 120 the About screen reports the app as current.
        click(setting, R.id.setting_version_renewal);
        SettingVersionActivity same = follow(SettingVersionActivity.class);
        assertEquals("当前已是最新版本", text(same, R.id.setting_version_button));

        // A newly launched SettingActivity is needed to check again after the release is raised to
        // 121.
        server().setAndroidVersion(121, "20.10.01", 0);
        SettingActivity newer = launch(SettingActivity.class);
        waitUntil("the update mark", () -> newer.findViewById(R.id.setting_version_hint).getVisibility() == View.VISIBLE);
        click(newer, R.id.setting_version_renewal);
        SettingVersionActivity about = follow(SettingVersionActivity.class);
        assertEquals("升级新版本", text(about, R.id.setting_version_button));
        // The release notes shown on the About screen include the line 家族树显示优化.
        assertTrue(texts(about.getWindow().getDecorView()).contains("家族树显示优化"));
        // With install permission granted, the button leads to an installer intent of the
        // package-archive type.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        click(about, R.id.setting_version_button);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // apply for deletion with the SMS code, then withdraw it
    @Test
    public void applyForAndWithdrawDeletion() {
        register(newMobile(), "注销者", "pass1234");
        WriteOffActivity off = launch(WriteOffActivity.class);
        // The explanation panel fades in; waiting for full opacity means the screen is ready for
        // input.
        waitUntil("the explanation", () -> off.findViewById(R.id.setting_write_off_bg).getAlpha() == 1f);
        // Recording the current SMS code first proves below that the application sent a new one.
        String before = server().smsCode(me().mobile);
        click(off, R.id.setting_write_off_button);
        tap(dialog(), R.id.write_off_confirm);
        waitUntil("the code window", () -> dialog().findViewById(R.id.write_off_pay) != null);
        String code = server().smsCode(me().mobile);
        assertNotEquals(before, code);
        ((android.widget.TextView) dialog().findViewById(R.id.write_off_pay)).setText(code);
        waitUntil("the application", () -> me().applyLogout == 1);
        waitUntil("the applied panel", () -> off.findViewById(R.id.setting_write_off_submit).getAlpha() == 1f);

        // A reopened screen shows the applied panel from the server's state.
        WriteOffActivity reopened = launch(WriteOffActivity.class);
        waitUntil("the applied panel", () -> reopened.findViewById(R.id.setting_write_off_submit).getAlpha() == 1f);
        click(reopened, R.id.setting_write_off_recall);
        // Withdrawing sets applyLogout back to 0 on the server.
        waitUntil("the withdrawal", () -> me().applyLogout == 0);
    }

    // accounts that logged in on this device are listed, with the password of their last login; picking one logs it in
    @Test
    public void switchAccount() {
        String mobile = newMobile();
        register(mobile, "甲账号", "pass1234");
        int first = me().userId;
        logIn(mobile, "pass1234"); // the login screen remembers 甲; the switch page is never opened
        server().byMobile(mobile).password = "pass4321"; // changed elsewhere; the next login remembers the new one
        logIn(mobile, "pass4321");
        // Registering 乙 makes it the current account before the switch page is opened.
        register(newMobile(), "乙账号", "pass5678");
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, R.id.setting_to_switchover);
        SwitchoverUserActivity sw = follow(SwitchoverUserActivity.class);
        RecyclerView list = sw.findViewById(R.id.switch_user_list);
        int row = -1;
        // Row items are read as their texts joined by " | "; the row whose first part is 甲账号 is
        // kept, and row stays -1 if none matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if ("甲账号".equals(texts(item).split(" \\| ")[0])) row = i;
        }
        assertTrue(row >= 0);
        // One second of virtual time passes before the click so pending UI work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.setting_switch_user_item_background).performClick();
        follow(MainActivity.class);
        // Picking 甲 logs it in both locally and in the IM SDK under its user id.
        assertEquals(first, MemberProfileUtil.getInstance().getUsid());
        assertEquals(String.valueOf(first), TIMManager.getInstance().getLoginUser());
    }

    // a wrong old password is refused; the right one changes it for login and auto-login
    @Test
    public void changePassword() {
        String mobile = newMobile();
        register(mobile, "改密者", "pass1234");
        UpdatePasswordActivity up = launch(UpdatePasswordActivity.class);
        // The wrong old password is only refused by the server, hence waitForToast.
        type(up, R.id.update_password_old, "wrong1");
        type(up, R.id.update_password_new, "newpass9");
        type(up, R.id.update_password_confirm, "newpass9");
        click(up, R.id.update_password_button);
        waitForToast("原密码错误");
        // A confirm that differs from the new password is caught at once, before any request, so
        // toast() reads it directly.
        type(up, R.id.update_password_confirm, "newpass8");
        click(up, R.id.update_password_button);
        assertEquals("两次密码不一致", toast());
        type(up, R.id.update_password_old, "pass1234");
        type(up, R.id.update_password_confirm, "newpass9");
        click(up, R.id.update_password_button);
        waitForToast("密码修改成功");
        // Both the server and the local profile hold the new password after success.
        assertEquals("newpass9", server().byMobile(mobile).password);
        assertEquals("newpass9", MemberProfileUtil.getInstance().getPassword());
    }
}
