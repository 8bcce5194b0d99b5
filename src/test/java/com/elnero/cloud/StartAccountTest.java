/*
 * Robolectric tests drive the app's start, guide, update, login, registration, password reset and
 * forced-offline screens against a scripted backend server and IM stub. Each test launches an
 * activity, acts on its views through the harness helpers, then follows the activity that gets
 * started and checks toasts, dialogs, shared preferences, server records and IM login status.
 * setUp runs before every test and sets the server's baseline version, so any test that changes it
 * does so afterwards. Whether the app takes the first-run path depends on the "FIRST_OPEN"
 * preference flag, so notFirstRun must be called before WelcomeActivity is launched.
 */
package com.elnero.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.activity.GuideActivity;
import com.elnero.cloud.activity.LoginActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.OfflineActivity;
import com.elnero.cloud.activity.UserProtocolActivity;
import com.elnero.cloud.activity.UserProtocolWebActivity;
import com.elnero.cloud.activity.WelcomeActivity;
import com.elnero.cloud.activity.password.ResetPasswordActivity;
import com.elnero.cloud.activity.password.ResetPasswordSuccessActivity;
import com.elnero.cloud.activity.register.RegisterActivity;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.imsdk.IMBackend;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import backend.BackendServer;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start and the account jobs. */
public class StartAccountTest extends AppTest {

    /**
     * The application context, kept for preference reads and writes and for rerunning the
     * application's onCreate in the restart test.
     */
    private Context app;

    @Before
    public void setUp() {
        // The baseline version for every test; newerVersionShowsTheUpdateDialog raises it to 121
        // to get the update dialog.
        server().setAndroidVersion(120, "20.09.18", 0);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes isOpen=1, the flag guideConsentOpensLogin expects the consent dialog to store, so
     * WelcomeActivity takes the later-run path; commit() writes synchronously, so the flag is
     * stored before the next launch.
     */
    private void notFirstRun() {
        app.getSharedPreferences("FIRST_OPEN", Context.MODE_PRIVATE).edit().putInt("isOpen", 1).commit();
    }

    /**
     * Shared start for the consent tests: the guide's next button must bring up a dialog that is
     * showing, and the dialog is returned for clicking.
     */
    private Dialog consentDialog() {
        GuideActivity guide = launch(GuideActivity.class);
        click(guide, R.id.guide_next);
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    // first run -> guide; its pages show the guide's pictures in order (drawn for real to tell them apart)
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstRunOpensTheGuide() {
        // No notFirstRun call here, so the preference holds no flag and WelcomeActivity goes to
        // the guide.
        launch(WelcomeActivity.class);
        GuideActivity guide = follow(GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.guide_viewpager);
        // Selecting the middle page lets ViewPager's default offscreen limit of one keep the pages
        // on both sides, so all three can be laid out as children.
        pages.setCurrentItem(1);
        int[] colours = {0xff90caf9, 0xffa5d6a7, 0xffffcc80}; // the placeholders guide_one, guide_two, guide_three
        for (int i = 0; i < colours.length; i++) {
            int page = i;
            // page is an effectively final copy of i for the lambda; the wait passes only once
            // three children exist and child page draws colours[page] at its centre.
            waitUntil("picture " + (page + 1), () -> pages.getChildCount() == 3 && centre(pages.getChildAt(page)) == colours[page]);
        }
    }

    /** The colour a view draws at its centre. */
    private static int centre(View v) {
        // A view not yet laid out gives 0, which matches no expected colour, so waitUntil keeps
        // polling instead of createBitmap failing on a zero size.
        if (v.getWidth() == 0) return 0;
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        // A 1080x1920 view, for example, is sampled at pixel (540, 960).
        return drawn.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    // later run, no saved user: version check -> login
    @Test
    public void laterRunWithoutUserOpensLogin() {
        notFirstRun();
        launch(WelcomeActivity.class);
        follow(LoginActivity.class);
    }

    // a newer version on the server -> the update dialog; the optional update put off (Back), or taken with the
    // storage permission refused, goes on to login
    @Test
    public void newerVersionShowsTheUpdateDialog() {
        notFirstRun();
        // 121 is above the baseline of 120 set in setUp.
        server().setAndroidVersion(121, "20.10.01", 0);
        launch(WelcomeActivity.class);
        waitUntil("the update dialog", () -> dialog() != null && dialog().isShowing());
        Dialog first = dialog();
        assertNotNull(first.findViewById(R.id.version_renewal_confirm));
        // The update dialog must show the release notes the server sends.
        assertTrue(texts(first.getWindow().getDecorView()).contains("家族树显示优化"));
        // Back dismisses the dialog without updating; the app must still reach login.
        first.onBackPressed();
        follow(LoginActivity.class);

        WelcomeActivity again = launch(WelcomeActivity.class);
        // dialog() != first waits for the new dialog from the second launch and ignores the one
        // dismissed above.
        waitUntil("the update dialog again", () -> dialog() != first && dialog().isShowing());
        dialog().findViewById(R.id.version_renewal_confirm).performClick();
        // Confirming the update must ask for permissions with request code 101, and Robolectric
        // records the permission request as a started activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(again).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // A result array of the same length with every entry denied, passed back the way Android
        // would deliver a refusal.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        again.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        follow(LoginActivity.class);
    }

    // a restarted app logs in again by itself, logs into IM and opens MainActivity
    @Test
    public void restartedAppLogsInAgainByItself() throws Exception {
        // register returns the account's number, which is unused here.
        String mobile = newMobile();
        register(mobile, "自动登录", "abc123");
        notFirstRun();
        // The process dies: the app's in-memory state and the IM session are gone, the saved prefs stay.
        TIMManager.getInstance().logout(null);
        // Clears MemberProfileUtil's statics: non-primitive fields become null and int fields 0,
        // while other primitive fields are left as they are.
        for (Field f : MemberProfileUtil.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, null);
            } else if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                f.setAccessible(true);
                f.setInt(null, 0);
            }
        }
        // Proves the reset cleared the user id, so the nonzero id checked after onCreate must come
        // from the saved preferences.
        assertEquals(0, MemberProfileUtil.getInstance().getUsid());
        ((IMApplication) app).onCreate();
        assertTrue(MemberProfileUtil.getInstance().getUsid() > 0);

        launch(WelcomeActivity.class);
        follow(MainActivity.class);
        // 1 is the status these tests treat as logged in.
        assertEquals(1, TIMManager.getInstance().getLoginStatus());
        // The IM login user is the server's user id as a string.
        assertEquals(String.valueOf(server().byMobile(mobile).userId), TIMManager.getInstance().getLoginUser());
    }

    // the consent dialog's OK stores the first-run flag and opens LoginActivity
    @Test
    public void guideConsentOpensLogin() {
        Dialog dialog = consentDialog();
        dialog.findViewById(R.id.protocol_confirm).performClick();
        follow(LoginActivity.class);
        // The default of 0 makes the test fail if the flag was never written.
        assertEquals(1, app.getSharedPreferences("FIRST_OPEN", Context.MODE_PRIVATE).getInt("isOpen", 0));
    }

    // agreement, privacy and third-party texts from the consent dialog and from registration
    @Test
    public void agreementTextsShow() {
        // The same TextView holds all three links; each clickSpan clicks the span with that text
        // and follow returns the activity it opened.
        TextView content = consentDialog().findViewById(R.id.protocol_content);
        clickSpan(content, "《传联使用协议》");
        String agreement = texts(follow(UserProtocolActivity.class).getWindow().getDecorView());
        clickSpan(content, "《隐私政策》");
        String privacy = texts(follow(UserProtocolActivity.class).getWindow().getDecorView());
        assertTrue(agreement.length() > 100);
        assertTrue(privacy.length() > 100);
        // The agreement and privacy pages must differ, so each link opens its own text.
        assertNotEquals(agreement, privacy);
        clickSpan(content, "《第三方服务和隐私》");
        assertTrue(texts(follow(UserProtocolWebActivity.class).getWindow().getDecorView()).length() > 50);

        RegisterActivity register = launch(RegisterActivity.class);
        clickSpan(register.findViewById(R.id.register_spen), "传联使用条款");
        Activity fromRegister = follow(UserProtocolActivity.class);
        // Registration's link passes type 1; the default of 0 makes a missing extra fail.
        assertEquals(1, fromRegister.getIntent().getIntExtra("type", 0));
        // The text must match what the consent dialog's agreement link showed.
        assertEquals(agreement, texts(fromRegister.getWindow().getDecorView()));
        clickSpan(register.findViewById(R.id.register_spen), "第三方服务和隐私");
        follow(UserProtocolWebActivity.class);
    }

    // log in; empty fields and a wrong password give the code's messages; remembered accounts
    @Test
    public void logInByAccountAndPassword() {
        String mobile = newMobile();
        String handNum = register(mobile, "登录者", "pass1234");
        // Ends the IM session left by registration so the login below starts fresh.
        TIMManager.getInstance().logout(null);

        LoginActivity login = launch(LoginActivity.class);
        // The login field is prefilled with the account's number from the registration above.
        assertEquals(handNum, text(login, R.id.login_user));
        type(login, R.id.login_user, "");
        click(login, R.id.login_button);
        // Empty-field messages are checked with toast() right after the click, while the wrong
        // password needs a server reply, so it uses waitForToast.
        assertEquals("账号不可为空！", toast());
        type(login, R.id.login_user, mobile);
        click(login, R.id.login_button);
        assertEquals("密码不可为空！", toast());
        type(login, R.id.login_password, "wrong99");
        click(login, R.id.login_button);
        waitForToast("账号或密码错误");

        // A fresh activity clears the state left by the failed attempt.
        login = launch(LoginActivity.class);
        type(login, R.id.login_user, mobile);
        type(login, R.id.login_password, "pass1234");
        click(login, R.id.login_button);
        follow(MainActivity.class);
        assertEquals(server().byMobile(mobile).userId, MemberProfileUtil.getInstance().getUsid());
        assertEquals(1, TIMManager.getInstance().getLoginStatus());

        // a second account logs in on the same device: the drop-down lists both, newest first
        TIMManager.getInstance().logout(null);
        // A second account registers on the same device; the list below expects it first.
        String other = register(newMobile(), "第二位", "pass5678");
        login = launch(LoginActivity.class);
        click(login, R.id.login_user_down);
        // The drop-down opens as a popup window, found as the latest one Robolectric recorded.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.login_popwindow_item);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(other, ((com.elnero.cloud.bean.LoginPopWindowBean) list.getAdapter().getItem(0)).getAccount());
        assertEquals(handNum, ((com.elnero.cloud.bean.LoginPopWindowBean) list.getAdapter().getItem(1)).getAccount());
    }

    // register: a malformed number, a wrong code, then the whole path; the account logs in later
    @Test
    public void registerANewAccount() {
        RegisterActivity register = launch(RegisterActivity.class);
        // Seven digits, too short to count as a phone number.
        type(register, R.id.register_mobile, "1390000");
        click(register, R.id.register_auth_code);
        assertEquals("请输入电话号码!", toast());

        String mobile = newMobile();
        type(register, R.id.register_mobile, mobile);
        String code = sendCode(register, R.id.register_auth_code, mobile);
        // Picks a code sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(register, R.id.register_code, code.equals("000000") ? "111111" : "000000");
        ((android.widget.CheckBox) register.findViewById(R.id.register_checkbox)).setChecked(true);
        click(register, R.id.register_next_step);
        waitForToast("验证码错误");

        String handNum = register(mobile, "新用户", "secret12");
        BackendServer.User user = server().byMobile(mobile);
        assertEquals("新用户", user.name);
        assertEquals("广东省广州市荔湾区", user.birthAddress);
        // The stored profile holds the number that register returned.
        assertEquals(handNum, MemberProfileUtil.getInstance().getChuanLian());

        TIMManager.getInstance().logout(null);
        LoginActivity login = launch(LoginActivity.class);
        // Logs in by the account's number rather than the mobile.
        type(login, R.id.login_user, handNum);
        type(login, R.id.login_password, "secret12");
        click(login, R.id.login_button);
        follow(MainActivity.class);
    }

    // forgot password: phone and code -> the account's number -> new password; old refused, new works
    @Test
    public void resetAForgottenPassword() {
        String mobile = newMobile();
        String handNum = register(mobile, "忘记者", "oldpass1");
        TIMManager.getInstance().logout(null);

        ResetPasswordActivity reset = launch(ResetPasswordActivity.class);
        type(reset, R.id.reset_password_mobile, mobile);
        // sendCode returns the code the server issued for this mobile, which is typed straight in.
        type(reset, R.id.reset_password_code, sendCode(reset, R.id.reset_password_send_code, mobile));
        click(reset, R.id.reset_password_next_step);
        ResetPasswordSuccessActivity success = follow(ResetPasswordSuccessActivity.class);
        // The number arrives from the server after the screen opens, so the test waits for it.
        waitUntil("the account's number", () -> text(success, R.id.reset_password_success_cl).contains(handNum));
        type(success, R.id.reset_password_success_new, "newpass22");
        type(success, R.id.reset_password_success_con, "newpass22");
        click(success, R.id.reset_password_success_con_btn);
        follow(LoginActivity.class);

        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_user, mobile);
        type(login, R.id.login_password, "oldpass1");
        click(login, R.id.login_button);
        // The old password must now be refused.
        waitForToast("账号或密码错误");
        login = launch(LoginActivity.class);
        type(login, R.id.login_user, mobile);
        type(login, R.id.login_password, "newpass22");
        click(login, R.id.login_button);
        follow(MainActivity.class);
    }

    // IM reports a login elsewhere -> "IM_OFF_LINE" -> OfflineActivity -> log in again
    @Test
    public void forcedOfflineLogsInAgain() {
        String mobile = newMobile();
        register(mobile, "被踢者", "kick1234");
        MainActivity main = launch(MainActivity.class);
        int userId = server().byMobile(mobile).userId;
        // Tells the IM stub that this user logged in elsewhere, which should bring up
        // OfflineActivity.
        IMBackend.forceOffline(String.valueOf(userId));
        OfflineActivity offline = followAll(OfflineActivity.class);
        assertTrue(text(offline, R.id.off_line_text).startsWith("您的账号于"));
        // After the kick, IM must no longer report status 1.
        assertNotEquals(1, TIMManager.getInstance().getLoginStatus());
        click(offline, R.id.off_line_anew);
        follow(MainActivity.class);
        assertEquals(1, TIMManager.getInstance().getLoginStatus());
        // main is checked only for non-null after the kick.
        assertNotNull(main);
        // The user's row in switch_user is what lets the switch-account screen offer this account
        // again.
        android.database.Cursor kept = com.elnero.cloud.db.SQLUtil.getInstance()
                .whereQuery("switch_user", "usid = ?", new String[]{String.valueOf(userId)});
        assertNotNull("the account is offered by 切换账号", kept);
        // The cursor is closed after the check so it does not stay open.
        kept.close();
    }
}
