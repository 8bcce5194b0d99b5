package com.elnero.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Spinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the jobs' tests: the backend stand-in, waiting on the app's threads, following screens. */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the backend stand-in (once per JVM) and points the app's HTTP at it through the proxy setting. */
    public static BackendServer server() {
        try {
            return BackendServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * ARouter keeps the Application of its first init in a static for the JVM, while Robolectric makes a new
     * Application per test: the router is pointed at this test's one, as a fresh process would have it.
     */
    public static void routerOnThisApp() {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                    .getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the app's requests (AsyncTasks) finish and delivers their replies: the screens of an earlier account
     * or test stay alive here (a device would have closed them), and a late reply must not land in a later test.
     */
    public static void settle() {
        // AsyncTask.execute() queues on SERIAL_EXECUTOR, whose mActive stays set from a task's hand-over to the
        // pool until it has run and posted its result; the pool's own counts miss a task a worker has taken
        // but not yet started.
        java.util.concurrent.Executor serial = android.os.AsyncTask.SERIAL_EXECUTOR;
        waitUntil("the app's requests", () -> {
            try {
                synchronized (serial) {
                    return field(serial, "mActive") == null && ((java.util.Collection<?>) field(serial, "mTasks")).isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Runs the main looper until the condition holds (the app's requests run on background threads); the
     * looper's clock moves on 50 ms a turn, so the app's own short timers fire too.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    /** Creates and shows a screen, kept to be closed after the test. */
    public static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        SCREENS.add(screen);
        return screen.setup();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return screen(type, intent).get();
    }

    /**
     * Closes the test's screens, newest first, as leaving them would: their players and timers stop and post
     * nothing into the next test.
     */
    public static void closeScreens() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) SCREENS.get(i).close();
        SCREENS.clear();
    }

    /** Closes the screens that have finished, as the system does once they have left. */
    public static void closeFinished() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            if (SCREENS.get(i).get().isFinishing()) SCREENS.remove(i).close();
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the app to start the next screen, checks that it is the expected one, and creates it. */
    public static <T extends Activity> T follow(Class<T> type) {
        final Intent[] next = new Intent[1];
        waitUntil("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return launch(type, next[0]);
    }

    private static final AtomicInteger NUMBERS = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** A mobile number no account has yet. */
    public static String newMobile() {
        return String.format("139%08d", NUMBERS.incrementAndGet());
    }

    /** Clicks the link (a ClickableSpan) whose text is label in a TextView. */
    public static void clickSpan(TextView view, String label) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            if (linked.equals(label)) {
                span.onClick(view);
                return;
            }
        }
        fail("no link " + label + " in " + text);
    }

    /** Clicks a screen's send-code button and returns the new code the SMS gateway sent to the number. */
    public static String sendCode(Activity a, int button, String mobile) {
        String before = server().smsCode(mobile);
        click(a, button);
        waitUntil("the SMS code", () -> server().smsCode(mobile) != null && !server().smsCode(mobile).equals(before));
        return server().smsCode(mobile);
    }

    /** Sends the code from the register screen and types the one the SMS gateway sent. */
    public static void registerPhone(Activity register, String mobile) {
        type(register, R.id.register_mobile, mobile);
        type(register, R.id.register_code, sendCode(register, R.id.register_auth_code, mobile));
        ((android.widget.CheckBox) register.findViewById(R.id.register_checkbox)).setChecked(true);
        click(register, R.id.register_next_step);
    }

    /**
     * Makes a fresh account through the app's own registration (phone and code, nickname and birthplace,
     * password) and ends logged in on MainActivity. Returns the account's handNum.
     */
    public static String register(String mobile, String name, String password) {
        com.elnero.cloud.activity.register.RegisterActivity register =
                launch(com.elnero.cloud.activity.register.RegisterActivity.class);
        registerPhone(register, mobile);
        Activity details = follow(com.elnero.cloud.activity.register.RegisterDetailsActivity.class);
        Spinner province = details.findViewById(R.id.register_province);
        Spinner area = details.findViewById(R.id.register_area);
        waitUntil("the provinces", () -> province.getAdapter() != null && province.getAdapter().getCount() > 0);
        province.setSelection(1);
        waitUntil("the districts", () -> "荔湾区".equals(area.getSelectedItem()));
        type(details, R.id.register_details_nick, name);
        click(details, R.id.register_to_success);
        Activity success = follow(com.elnero.cloud.activity.register.RegisterSuccessActivity.class);
        type(success, R.id.register_success_password, password);
        type(success, R.id.register_success_confirm_password, password);
        click(success, R.id.register_success_login);
        follow(com.elnero.cloud.activity.MainActivity.class);
        settle();
        return server().byMobile(mobile).handNum;
    }

    /**
     * Every open screen reacts to a broadcast such as "IM_OFF_LINE" by starting the same screen with
     * CLEAR_TASK, which leaves one: checks that all the started screens are of that type and creates it.
     */
    public static <T extends Activity> T followAll(Class<T> type) {
        T activity = follow(type);
        Intent more;
        while ((more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals(type.getName(), more.getComponent().getClassName());
        }
        return activity;
    }

    /** Another account logs in on this device through LoginActivity (IM logs the last one out first). */
    public static com.elnero.cloud.activity.MainActivity logIn(String account, String password) {
        settle();
        com.tencent.imsdk.TIMManager.getInstance().logout(null);
        Activity login = launch(com.elnero.cloud.activity.LoginActivity.class);
        type(login, R.id.login_user, account);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        return follow(com.elnero.cloud.activity.MainActivity.class);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view a second after the last action, as a person would (the app ignores rapid repeats). */
    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All texts a view tree shows, for messages and the start's printout. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(t).append(" | ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
