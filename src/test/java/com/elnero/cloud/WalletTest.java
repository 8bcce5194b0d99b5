/*
 * Drives the app's account, wallet, recharge, real-name verification, pay-password, bank-card,
 * ticket, star, space, chat-payment, QR and promotion screens under Robolectric, and checks both
 * what the screens show and the records held by the test backend reached through server() and
 * WalletRoutes. Helpers build each test's accounts step by step: first start and registration
 * (newAccount), then verification plus a pay password (ready), then money through a paid Alipay
 * recharge (fund). Tests combine these helpers before driving a feature. Shared state between
 * steps includes the static PayTask.testPaid flag, the currently logged-in account (switched by
 * logInAs), and the order id left in Vo.getPayResult(). Backend replies arrive asynchronously, so
 * most checks wait with waitUntil instead of asserting right after a click.
 */
package com.elnero.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnero.cloud.activity.GuideActivity;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.account.MineQrActivity;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.activity.promotion.PromotionActivity;
import com.elnero.cloud.activity.promotion.PromotionProgressActivity;
import com.elnero.cloud.activity.promotion.PromotionRecordActivity;
import com.elnero.cloud.activity.promotion.PromotionServiceActivity;
import com.elnero.cloud.activity.friend.bean.FriendInfoEntity;
import com.elnero.cloud.activity.ticket.BuyTicket;
import com.elnero.commonality.packet.RedPacketActivity;
import com.elnero.commonality.packet.RedPacketDetailActivity;
import com.elnero.commonality.packet.RedPacketRecordActivity;
import com.elnero.commonality.ticket.TicketActivity;
import com.elnero.commonality.ticket.TicketReceptionActivity;
import com.elnero.commonality.transfer.TransferAccountActivity;
import com.elnero.commonality.transfer.TransferDetailActivity;
import com.elnero.commonality.transfer.TransferReceiveActivity;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.elnero.cloud.activity.WelcomeActivity;
import com.elnero.cloud.activity.account.AccountActivity;
import com.elnero.cloud.activity.account.MemberPraiseActivity;
import com.elnero.cloud.activity.account.MemberWalletActivity;
import com.elnero.cloud.activity.account.MemberWalletMoneyActivity;
import com.elnero.cloud.activity.account.MemberWalletRenewActivity;
import com.elnero.cloud.activity.account.MemberSpaceExplainActivity;
import com.elnero.cloud.activity.account.MemberSpaceRenewActivity;
import com.elnero.cloud.activity.account.MemberStarActivity;
import com.elnero.cloud.activity.account.MemberTicketActivity;
import com.elnero.cloud.activity.account.MemberTicketDetailActivity;
import com.elnero.cloud.activity.account.MemberTicketRecordActivity;
import com.elnero.cloud.activity.account.SpaceRenewRecordActivity;
import com.elnero.commonality.friendSelected.FriendSelectedActivity;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.elnero.cloud.activity.account.MemberWalletAddBankCardActivity;
import com.elnero.cloud.activity.account.MemberWalletBankCardActivity;
import com.elnero.cloud.activity.account.MemberWalletTradingRecordActivity;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.activity.authentication.AuthenticationIdentityActivity;
import com.elnero.cloud.activity.authentication.AuthenticationPasswordActivity;
import com.elnero.cloud.activity.authentication.AuthenticationRelieveActivity;
import com.elnero.cloud.wxapi.WXPayEntryActivity;
import com.elnero.commonality.utils.AppSettingManager;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.WalletRoutes;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account, wallet and ticket jobs. */
public class WalletTest extends AppTest {
    /**
     * PASSWORD is the login password every account here registers with, and logInAs relies on it.
     * PAY is the six-digit pay password that ready sets, and that each pay-password dialog is
     * later typed with.
     */
    private static final String PASSWORD = "pass1234", PAY = "135790";

    /**
     * alipay() sets the static PayTask.testPaid flag to choose whether a recharge is paid.
     * Clearing it before a test means a recharge starts unpaid unless the test asks otherwise.
     */
    @Before
    public void setUp() {
        PayTask.testPaid = false;
    }

    /**
     * Cleared again after each test so that a paid setting never carries into the next test class
     * that uses PayTask.
     */
    @After
    public void tearDown() {
        PayTask.testPaid = false;
    }

    // ---- helpers ----

    /** The app's first start (it loads the backend's prices and sizes), then a fresh account, logged in. */
    private BackendServer.User newAccount(String name) {
        // The welcome screen leads to the guide screen, and that start path triggers the settings
        // request whose loaded values are awaited below.
        launch(WelcomeActivity.class);
        follow(GuideActivity.class);
        // getUpgrade() turns positive only after the backend's settings answer has been stored.
        // Screens that price tickets or space read these settings, so registration waits for them.
        waitUntil("the app settings", () -> AppSettingManager.getInstance().getUpgrade() > 0);
        String mobile = newMobile();
        register(mobile, name, PASSWORD);
        // Returns the backend's own record of the new account, found by its unique mobile. Fields
        // such as star and isValiated are read from that record later, not from the screen.
        return server().byMobile(mobile);
    }

    /** Mine tab of a new main screen, then one of its entries. */
    private <T extends Activity> T fromMineTab(int entry, Class<T> next) {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_menu4);
        // The account field fills in only once the profile request has answered. The entry is
        // clicked after that, so the next screen opens with the profile already known.
        waitUntil("the profile on the Mine tab", () -> !text(main, R.id.four_info_account).isEmpty());
        click(main, entry);
        return follow(next);
    }

    private double money(BackendServer.User u) {
        // Reads the balance from the backend profile's money field, not from any screen, so it
        // reflects what the server credited or debited.
        return server().profile(u).get("money").getAsDouble();
    }

    private String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private String dialogText() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Recharges through Alipay on the recharge screen; paid says whether the user pays in Alipay. */
    private MemberWalletRenewActivity alipay(String amount, boolean paid) {
        MemberWalletMoneyActivity pocket = launch(MemberWalletMoneyActivity.class);
        click(pocket, R.id.member_wallet_pocket_money_renew);
        MemberWalletRenewActivity renew = follow(MemberWalletRenewActivity.class);
        type(renew, R.id.member_wallet_renew_input, amount);
        PayTask.testPaid = paid;
        // Remembers the dialog already on screen, if any. The wait below can then tell the new
        // pay-result dialog from one left by an earlier recharge in the same test.
        Dialog before = dialog();
        click(renew, R.id.member_wallet_renew_zfb);
        // Both conditions are needed: a new dialog object alone could still be hidden, and a
        // showing dialog alone could be the old one.
        waitUntil("the pay result", () -> dialog() != before && dialog().isShowing());
        return renew;
    }


    /**
     * Seeded from nanoTime modulo 9000 so separate runs start at different numbers.
     * incrementAndGet then gives each call in a run its own n, so its own ID.
     */
    private static final java.util.concurrent.atomic.AtomicInteger IDS =
            new java.util.concurrent.atomic.AtomicInteger((int) (System.nanoTime() % 9000));

    /** A resident ID number no account uses yet, with its check digit. */
    private static String idNumber() {
        // n picks the month (1 + n/28000 % 12), the day (1 + n/1000 % 28) and a three-digit
        // sequence (n % 1000). For example, n = 28001 gives month 02, day 01, sequence 001, so
        // each value stays within a valid calendar range.
        int n = IDS.incrementAndGet();
        String base = String.format("1101051990%02d%02d%03d", 1 + n / 28000 % 12, 1 + n / 1000 % 28, n % 1000);
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        // The check character is the weighted sum of the 17 digits modulo 11, used as an index
        // into the character table. For n = 1 the base is 11010519900101001, the sum is 122, 122 %
        // 11 = 1, and the ID ends in the table's character at index 1, '0'.
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (base.charAt(i) - '0') * weight[i];
        return base + "10X98765432".charAt(sum % 11);
    }

    /** Clicks a view a second after the last action (the app ignores rapid repeats). */
    private static void tap(android.view.View v) {
        // Advancing the main looper clock by a second before the click gets past the app's
        // repeat-click guard. The idle afterwards runs whatever the click posted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types a password into the latest pay-password dialog's six boxes. */
    private static void payPassword(int view, String password) {
        ((TextView) dialog().findViewById(view)).setText(password);
        // Setting all six characters at once lets the dialog's text handling see a complete
        // password. Idling the main looper runs the submit it triggers.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private AuthenticationActivity authentication() {
        AuthenticationActivity auth = launch(AuthenticationActivity.class);
        // settle() lets the screen's startup requests answer, so its rows show the account's
        // verification and pay-password state before a caller reads or clicks them.
        settle();
        return auth;
    }

    /** Real-name verification on the identity screen, from the verification screen auth; returns the identity screen. */
    private AuthenticationIdentityActivity verify(AuthenticationActivity auth, String name, String id) {
        click(auth, R.id.authentication_info_auth);
        AuthenticationIdentityActivity identity = follow(AuthenticationIdentityActivity.class);
        type(identity, R.id.authentication_identity_name, name);
        type(identity, R.id.authentication_identity_card, id);
        click(identity, R.id.authentication_identity_confirm);
        // The confirm dialog's button is pressed with tap, not click, because it follows the
        // screen's confirm click at once and the app would ignore it as a rapid repeat.
        tap(dialog().findViewById(R.id.authentication_identity_dialog_confirm));
        return identity;
    }

    /** Sets (no pay password yet) or changes (old given) the pay password. */
    private AuthenticationPasswordActivity setPayPassword(String old, String password) {
        AuthenticationActivity auth = authentication();
        // The pay-password row stays disabled until the account is verified (the verification test
        // checks that before verifying). The wait lets the enabled state arrive from the backend.
        waitUntil("the pay-password row", () -> auth.findViewById(R.id.authentication_info_password).isEnabled());
        click(auth, R.id.authentication_info_password);
        AuthenticationPasswordActivity screen = follow(AuthenticationPasswordActivity.class);
        settle();
        // With old == null the old-password field is left empty. That is the first-set path, and
        // also the state the SMS reset path starts from.
        if (old != null) type(screen, R.id.authentication_old_input, old);
        type(screen, R.id.authentication_password_input, password);
        type(screen, R.id.authentication_password_confirm_input, password);
        click(screen, R.id.authentication_password_confirm_button);
        return screen;
    }

    /** A new account, verified, with a pay password. */
    private BackendServer.User ready(String name) {
        BackendServer.User u = newAccount(name);
        // Verification comes before the pay password because the pay-password row needs a verified
        // account. A fresh ID number keeps the backend from finding it already in use.
        verify(authentication(), name, idNumber());
        // A successful submission on the identity screen leads back to the main screen. Following
        // it here clears that transition before the next screen is launched.
        follow(MainActivity.class);
        AuthenticationPasswordActivity screen = setPayPassword(null, PAY);
        // The password screen finishes only after the backend accepts the password, so finishing
        // marks the password as stored.
        waitUntil("the pay password set", screen::isFinishing);
        return u;
    }

    /** Money in the wallet through a paid Alipay recharge. */
    private void fund(BackendServer.User u, String amount) {
        double before = money(u);
        alipay(amount, true);
        // The check is a strict increase over the balance read first, so it works whatever the
        // account already held.
        waitUntil("the wallet credited", () -> money(u) > before);
    }


    /** Sets a counter (ButtonView) on a screen to n by typing into it. */
    private static void count(Activity a, int buttonView, int n) {
        ((TextView) a.findViewById(buttonView).findViewById(R.id.button_view_num)).setText(String.valueOf(n));
    }

    private MemberTicketActivity ticketScreen() {
        MemberTicketActivity t = launch(MemberTicketActivity.class);
        settle(); // the balance's request answered: the layout shows "0张" before it
        // The balance text ends in 张 both before and after the request, so the settle() above is
        // what guarantees the number shown is the backend's.
        waitUntil("the ticket balance", () -> text(t, R.id.member_ticket_balance).endsWith("张"));
        return t;
    }

    /** Buys n tickets with wallet money on the ticket screen. */
    private MemberTicketActivity buyTickets(int n) {
        // Waits for nothing after entering the password, so callers wait on tickets(u) or the
        // balance text to see the purchase land.
        MemberTicketActivity t = ticketScreen();
        count(t, R.id.member_ticket_buy_buttonView, n);
        click(t, R.id.member_ticket_pay_button);
        payPassword(R.id.wallet_pay_password, PAY);
        return t;
    }

    private int tickets(BackendServer.User u) {
        // Reads the ticket count straight from the backend's wallet record for the user id. Tests
        // can also set that record directly, as the gift test does.
        return WalletRoutes.wallet(u.userId).tickets;
    }



    private void logInAs(BackendServer.User u) {
        logIn(u.mobile, PASSWORD);
    }

    /** The logged-in account asks the IM service to befriend another (both asking makes them friends). */
    private static void addFriend(BackendServer.User other) {
        // The request uses the other account's user id as its IM identifier, the same id
        // chatIntent and lastCode use for conversations.
        TIMFriendshipManager.getInstance().addFriend(new TIMFriendRequest(String.valueOf(other.userId)),
                new TIMValueCallBack<TIMFriendResult>() {
                    public void onError(int code, String desc) {
                        // Any IM error fails the test at once, so a friendship that was never made
                        // cannot surface later as a confusing chat failure.
                        fail(desc);
                    }

                    public void onSuccess(TIMFriendResult r) {
                    }
                });
        // Idling the main looper lets the callback run before the next login switches accounts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A verified payer with money and a pay password, and a payee; the two become friends through the IM
     * service (the friend endpoints belong to another area). Ends logged in as the payer.
     */
    private BackendServer.User[] payerAndPayee(String money) {
        BackendServer.User payer = ready("付款人");
        // A null amount skips the recharge, giving a payer with no money.
        if (money != null) fund(payer, money);
        BackendServer.User payee = newAccount("收款人");
        // newAccount has just logged in the payee, so this is the payee asking to befriend the
        // payer.
        addFriend(payer);
        logInAs(payer);
        // Now logged in as the payer, the reverse request completes the friendship both ways. This
        // is also why the helper ends logged in as the payer.
        addFriend(payee);
        return new BackendServer.User[]{payer, payee};
    }

    /** The chat with a friend, as the friend's profile opens it. */
    private IMChatActivity chatWith(BackendServer.User peer) {
        return launch(IMChatActivity.class, chatIntent(peer));
    }

    private static Intent chatIntent(BackendServer.User peer) {
        ChatInfo info = new ChatInfo();
        info.setId(String.valueOf(peer.userId));
        info.setType(TIMConversationType.C2C);
        info.setChatName(peer.name);
        // IMChatActivity reads the peer from the chatInfo extra, so id, C2C type and name must all
        // be set for the chat to open on the right conversation.
        return new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class).putExtra("chatInfo", info);
    }

    /** Opens an entry under the chat input bar's "+". */
    private <T extends Activity> T chatEntry(IMChatActivity chat, int action, Class<T> screen) {
        // The action entries sit in the panel opened by the more button, so it has to be opened
        // before an entry can be clicked.
        click(chat, R.id.chat_more_btn);
        click(chat, action);
        return follow(screen);
    }

    /** Taps the chat's last message, of the given custom code. */
    private void tapLastMessage(IMChatActivity chat, String code) {
        MessageLayout messages = ((ChatLayout) chat.findViewById(R.id.chat_layout)).getMessageLayout();
        // Waits until the newest message in the list carries the expected custom code. That code
        // comes from MessageInfoUtil.customCode on the underlying TIMMessage, so an older message
        // of another kind is never tapped.
        waitUntil("the message", () -> !messages.getMessages().isEmpty() && code.equals(MessageInfoUtil.customCode(
                messages.getMessages().get(messages.getMessages().size() - 1).getTIMMessage())));
        // The tapped adapter position is the message count, one past the last message's index in
        // getMessages(), so the adapter holds one more item than the message list.
        int last = messages.getMessages().size();
        // Under Robolectric the list is not laid out by itself, and
        // findViewHolderForAdapterPosition returns null until a layout pass has bound rows. An
        // exact 1080 by 5000 pass gives room to bind the newest message.
        messages.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(5000, android.view.View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 1080, 5000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The click goes to the message's content frame, where the app's message click handling
        // sits, and not to the whole row.
        tap(messages.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.msg_content_fl));
    }

    /** The custom messages' codes in the chat with a peer, as the logged-in account holds them. */
    private static String lastCode(BackendServer.User peer) {
        TIMMessage m = TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(peer.userId)).getLastMsg();
        // Returns null when the conversation has no message yet, so an assertEquals against a code
        // fails clearly instead of throwing.
        return m == null ? null : MessageInfoUtil.customCode(m);
    }

    // ---- account overview, wallet ----

    @Test
    public void accountOverviewAndPraiseTotals() {
        // A brand-new account has no praise or ticket history, so both praise totals are expected
        // to read 0.
        BackendServer.User u = newAccount("账户");
        AccountActivity account = fromMineTab(R.id.four_account_background, AccountActivity.class);
        // Waiting on the star text matching the backend's star value confirms the account screen
        // has loaded that account's data.
        waitUntil("the account", () -> text(account, R.id.member_account_star_text).equals(String.valueOf(u.star)));
        click(account, R.id.member_account_praise_background);
        MemberPraiseActivity praise = follow(MemberPraiseActivity.class);
        assertEquals("0", text(praise, R.id.member_praise_total));
        assertEquals("0", text(praise, R.id.member_praise_ticket_total));
    }

    @Test
    public void walletOfANewAccountIsEmptyAndWithdrawIsComingSoon() {
        BackendServer.User u = newAccount("钱包");
        // A new account starts with a balance of 0 on the backend before any screen is opened.
        assertEquals(0.0, money(u), 0);
        AccountActivity account = fromMineTab(R.id.four_account_background, AccountActivity.class);
        click(account, R.id.member_account_wallet_background);
        MemberWalletActivity wallet = follow(MemberWalletActivity.class);
        // An unverified account sees the bank-card row ask for verification, and the row stays
        // disabled.
        waitUntil("the wallet", () -> text(wallet, R.id.member_wallet_bankcard_text).equals("请完成实名认证"));
        assertEquals("￥0.0", text(wallet, R.id.member_wallet_pocket_money_text));
        assertFalse(wallet.findViewById(R.id.member_wallet_bankcard).isEnabled());
        click(wallet, R.id.member_wallet_pocket_money);
        MemberWalletMoneyActivity pocket = follow(MemberWalletMoneyActivity.class);
        settle();
        assertEquals("￥0.0", text(pocket, R.id.member_wallet_pocket_money_balance));
        // Withdrawing is not available: the button only shows a coming-soon toast.
        click(pocket, R.id.member_wallet_pocket_money_withdraw);
        assertEquals("敬请期待", toast());
    }

    // ---- recharge ----

    @Test
    public void alipayRechargeCreditsOnlyAPaidOrder() {
        BackendServer.User u = newAccount("支付宝");
        // The first recharge is left unpaid, so the app shows the cancelled result and the balance
        // stays 0.
        alipay("8.5", false);
        assertTrue(dialogText(), dialogText().contains("支付已取消"));
        assertEquals(0.0, money(u), 0);

        // The second recharge of the same amount is paid, and only then does the balance become
        // exactly 8.5.
        alipay("8.5", true);
        assertTrue(dialogText(), dialogText().contains("支付成功"));
        waitUntil("the wallet credited", () -> money(u) == 8.5);
        MemberWalletMoneyActivity pocket = launch(MemberWalletMoneyActivity.class);
        // The pocket screen formats the balance with a ¥ sign and one decimal, here ￥8.5.
        waitUntil("the balance", () -> text(pocket, R.id.member_wallet_pocket_money_balance).equals("￥8.5"));
    }

    /** WeChat's answer to a payment, as WeChat hands it to the app's WXPayEntryActivity. */
    private Intent weChatAnswer(int errCode) {
        PayResp resp = new PayResp();
        // errCode carries WeChat's outcome: the test uses -2 for a cancelled payment and 0 for a
        // reported success.
        resp.errCode = errCode;
        resp.prepayId = "prepay";
        Bundle b = new Bundle();
        // toBundle writes the response fields as extras, which WXPayEntryActivity reads back as
        // WeChat's answer.
        resp.toBundle(b);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtras(b);
        String content = "weixin://sendresp?appid=wx0000000000000000";
        int sdk = 0x27000D41;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdk);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // The checksum extra is computed from the same content, SDK version and package values put
        // in the extras above, so all of them have to stay in step.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        return intent;
    }

    private MemberWalletRenewActivity weChatRecharge(String amount) {
        MemberWalletRenewActivity renew = launch(MemberWalletRenewActivity.class);
        type(renew, R.id.member_wallet_renew_input, amount);
        // Vo.getPayResult() holds the last order the app placed. Recording it first lets the wait
        // below recognise the order this click creates, even when the earlier one is still there.
        String before = com.elnero.commonality.Vo.getPayResult();
        click(renew, R.id.member_wallet_renew_wx);
        waitUntil("the WeChat order", () -> com.elnero.commonality.Vo.getPayResult() != null
                && !com.elnero.commonality.Vo.getPayResult().equals(before));
        return renew;
    }

    @Test
    public void weChatRechargeIsCreditedOnlyWhenWeChatReportsItPaid() {
        BackendServer.User u = newAccount("微信");
        MemberWalletRenewActivity renew = launch(MemberWalletRenewActivity.class);
        type(renew, R.id.member_wallet_renew_input, "5");
        click(renew, R.id.member_wallet_renew_wx);
        // With no WeChat package installed, the app stops before placing an order and only shows a
        // toast.
        assertEquals("未安装微信客户端", toast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes the app treat WeChat as present, so the
        // later clicks place orders.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The user cancels in WeChat.
        weChatRecharge("5");
        // A cancel answer shows the cancelled text at once, without any balance change.
        WXPayEntryActivity result = launch(WXPayEntryActivity.class, weChatAnswer(-2));
        assertEquals("支付已取消", text(result, R.id.wx_pay_result_content));
        // An answer of success that WeChat Pay has no payment for is not credited.
        weChatRecharge("5");
        WXPayEntryActivity forged = launch(WXPayEntryActivity.class, weChatAnswer(0));
        // An answer of 0 alone is not trusted: the screen asks the backend about the order, and
        // since the backend has no payment for it, the screen ends on 支付失败 with the balance still
        // 0.
        waitUntil("the order query", () -> text(forged, R.id.wx_pay_result_content).equals("支付失败"));
        assertEquals(0.0, money(u), 0);
        // The user pays in WeChat.
        weChatRecharge("5");
        // The order id from Vo.getPayResult() is marked paid on the backend, so the app's order
        // query after the success answer finds a payment.
        WalletRoutes.weChatPaid(com.elnero.commonality.Vo.getPayResult());
        WXPayEntryActivity paid = launch(WXPayEntryActivity.class, weChatAnswer(0));
        assertEquals("支付完成", text(paid, R.id.wx_pay_result_content));
        waitUntil("the wallet credited", () -> money(u) == 5.0);
        // A second passes, then the result text is checked again, so a later update on the screen
        // does not replace the completed state.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("支付完成", text(paid, R.id.wx_pay_result_content));
    }

    // ---- verification, pay password, revoke ----

    @Test
    public void realNameVerificationFromTheAccountMenu() {
        BackendServer.User u = newAccount("实名");
        AccountActivity account = fromMineTab(R.id.four_account_background, AccountActivity.class);
        click(account, R.id.member_account_more);
        // The account screen's more button opens a popup window. Its grid is reached through
        // Robolectric's latest popup window, because the popup is not part of the activity's own
        // views.
        android.widget.GridView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_window_item);
        // Item 0 of the grid opens the verification screen. Its view is built from the adapter and
        // tapped on the inner menu view, which carries the click.
        tap(menu.getAdapter().getView(0, null, menu).findViewById(R.id.pop_window_xq_menu));
        AuthenticationActivity auth = follow(AuthenticationActivity.class);
        waitUntil("the rows", () -> shown(auth).contains("点我认证"));
        // Before verification the pay-password row is disabled, the rule setPayPassword waits on.
        assertFalse(auth.findViewById(R.id.authentication_info_password).isEnabled());

        String id = idNumber();
        // A wrong check character replaces the last one: '1' if the real one is '0', otherwise
        // '0', so it always differs. For example, 110105199001010010 is sent as
        // 110105199001010011.
        verify(authentication(), "张三", id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0')); // a wrong check digit
        waitForToast("身份证号码不正确");
        // u is the backend's record, so isValiated staying 0 shows the backend stored nothing for
        // the rejected ID.
        assertEquals(0, u.isValiated);
        AuthenticationActivity below = authentication();
        AuthenticationIdentityActivity sent = verify(below, "张三", id);
        waitForToast("提交成功请等待系统审核");
        follow(MainActivity.class);
        assertEquals(1, u.isValiated);
        // the verification screen below is told: it shows the review state
        shadowOf(below).receiveResult(sent.getIntent(), shadowOf(sent).getResultCode(), null);
        assertTrue(shown(below).contains("审核中"));
        AuthenticationActivity again = authentication();
        waitUntil("已认证", () -> shown(again).contains("已认证"));
        click(again, R.id.authentication_info_auth);
        AuthenticationIdentityActivity identity = follow(AuthenticationIdentityActivity.class);
        // The verified ID is shown masked: its first 6 characters, eight stars, then its last 4.
        // For example, 110105199001010010 becomes 110105********0010.
        assertEquals(id.substring(0, 6) + "********" + id.substring(14), text(identity, R.id.authentication_identity_card_hint));
    }

    @Test
    public void payPasswordSetChangedAndResetBySmsCode() {
        BackendServer.User u = ready("支付密码");
        // ready stored PAY as the pay password on the backend's wallet record.
        assertEquals(PAY, WalletRoutes.wallet(u.userId).payPassword);
        AuthenticationPasswordActivity wrong = setPayPassword("000000", "246810");
        waitForToast("原支付密码错误");
        // A wrong old password keeps the screen open, with the stored password unchanged.
        assertFalse(wrong.isFinishing());
        AuthenticationPasswordActivity changed = setPayPassword(PAY, "246810");
        waitUntil("the change", changed::isFinishing);
        assertEquals("246810", WalletRoutes.wallet(u.userId).payPassword);

        // Opening the screen with no old password puts the new password into both fields. The
        // reset path then fills the old-password field with the SMS code instead.
        AuthenticationPasswordActivity reset = setPayPassword(null, "112233");
        click(reset, R.id.authentication_forget_password);
        // Recording the code held for the mobile before sending lets the wait below detect the new
        // code the dialog's confirm requests.
        String before = server().smsCode(u.mobile);
        tap(dialog().findViewById(R.id.send_verification_code_confirm));
        waitUntil("the SMS code", () -> !server().smsCode(u.mobile).equals(before));
        // In reset mode, the old-password field takes the SMS code, and confirming then stores the
        // new password without the old one.
        type(reset, R.id.authentication_old_input, server().smsCode(u.mobile));
        click(reset, R.id.authentication_password_confirm_button);
        waitUntil("the reset", reset::isFinishing);
        assertEquals("112233", WalletRoutes.wallet(u.userId).payPassword);
    }

    @Test
    public void revokeVerificationByPayPasswordOrSmsCode() {
        BackendServer.User u = ready("解除");
        AuthenticationActivity auth = authentication();
        click(auth, R.id.authentication_info_relieve);
        AuthenticationRelieveActivity relieve = follow(AuthenticationRelieveActivity.class);
        click(relieve, R.id.authentication_relieve_password);
        // The pay-password mode is chosen first, so a wrong pay password is rejected and
        // verification stays in place (isValiated still 1).
        type(relieve, R.id.authentication_relieve_input_et, "999999");
        click(relieve, R.id.authentication_relieve_unBinding);
        waitForToast("支付密码错误");
        assertEquals(1, u.isValiated);

        // The screen is relaunched with isValiated set to 1 in its intent, the state it expects
        // for a verified account, to start the SMS attempt fresh.
        relieve = launch(AuthenticationRelieveActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AuthenticationRelieveActivity.class).putExtra("isValiated", 1));
        click(relieve, R.id.authentication_relieve_code);
        String before = server().smsCode(u.mobile);
        tap(dialog().findViewById(R.id.send_verification_code_confirm));
        waitUntil("the SMS code", () -> !server().smsCode(u.mobile).equals(before));
        type(relieve, R.id.authentication_relieve_input_et, server().smsCode(u.mobile));
        click(relieve, R.id.authentication_relieve_unBinding);
        AuthenticationRelieveActivity done = relieve;
        waitUntil("the revocation", done::isFinishing);
        // The screen finishes with result code 200 after a successful revocation. After that the
        // backend has the account unverified and the verification screen offers verification
        // again.
        assertEquals(200, shadowOf(done).getResultCode());
        assertEquals(0, u.isValiated);
        assertTrue(shown(authentication()).contains("点我认证"));
    }

    // ---- bank cards, transactions ----

    @Test
    public void bankCardsListAndUnbind() {
        BackendServer.User u = ready("银行卡");
        // Nothing in the app opens the add-card screen; it is opened here as the wallet would.
        MemberWalletAddBankCardActivity add = launch(MemberWalletAddBankCardActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), MemberWalletAddBankCardActivity.class)
                .putExtra("realName", u.realName).putExtra("idCard", WalletRoutes.wallet(u.userId).idCard));
        // The 19-digit number alone fills in the bank name, so the bank type shows before anything
        // is sent.
        type(add, R.id.member_wallet_add_bank_input, "6222021234567890123");
        assertEquals("工商银行", text(add, R.id.member_wallet_add_bank_type));
        click(add, R.id.member_wallet_add_bank_confirm);
        // Adding a card is confirmed with the pay password, in the same dialog layout that
        // unbinding uses.
        payPassword(R.id.pay_password_unbind, PAY);
        waitUntil("the card added", add::isFinishing);

        MemberWalletActivity wallet = launch(MemberWalletActivity.class);
        // With a card bound, the wallet's bank-card row shows 已绑定 and becomes clickable.
        waitUntil("the wallet", () -> text(wallet, R.id.member_wallet_bankcard_text).equals("已绑定"));
        click(wallet, R.id.member_wallet_bankcard);
        MemberWalletBankCardActivity cards = follow(MemberWalletBankCardActivity.class);
        android.widget.ListView list = cards.findViewById(R.id.member_wallet_bank_item);
        waitUntil("the cards", () -> list.getAdapter().getCount() == 1);
        click(cards, R.id.member_wallet_bank_addBackground);
        assertEquals("敬请期待", toast());
        // The row is a fresh view built by the adapter for position 0, not one laid out on screen.
        // Its unbind button still carries the click handling tapped below.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("工商银行"));
        tap(row.findViewById(R.id.member_wallet_bank_item_unbind));
        // A wrong pay password leaves the card bound, so the same row is tapped again with the
        // right one.
        payPassword(R.id.pay_password_unbind, "000000");
        waitForToast("支付密码错误");
        tap(row.findViewById(R.id.member_wallet_bank_item_unbind));
        payPassword(R.id.pay_password_unbind, PAY);
        waitUntil("the card removed", () -> list.getAdapter().getCount() == 0);
        // Unbinding the last card keeps the ID number stored on the wallet record, while the
        // profile's bindBankCard flag drops to 0.
        assertTrue(WalletRoutes.wallet(u.userId).idCard != null);
        assertEquals(0, server().profile(u).get("bindBankCard").getAsInt());
    }

    @Test
    public void walletTransactionsOfTheMonth() {
        BackendServer.User u = newAccount("流水");
        fund(u, "12.5");
        MemberWalletMoneyActivity pocket = launch(MemberWalletMoneyActivity.class);
        click(pocket, R.id.member_wallet_pocket_money_record);
        MemberWalletTradingRecordActivity record = follow(MemberWalletTradingRecordActivity.class);
        // The trading screen shows amounts with two decimals and a space after ￥, so the 12.5
        // recharge reads ￥ 12.50 as income.
        waitUntil("the month's records", () -> text(record, R.id.member_wallet_trading_income).equals("￥ 12.50"));
        assertEquals("￥ 0.00", text(record, R.id.member_wallet_trading_expend));
        android.widget.ListView list = record.findViewById(R.id.member_wallet_trading_item);
        // Row 0 of the month's list is the recharge, labelled 充值.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("充值"));
        // another month holds nothing (the screen takes choices two seconds after it opens)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.widget.Spinner month = record.findViewById(R.id.member_wallet_trading_month);
        // Picks the month after the selected one, with position 11 wrapping to 0. The only
        // transaction is in the current month, so the other month's income reads ￥ 0.00.
        month.setSelection((month.getSelectedItemPosition() + 1) % 12);
        waitUntil("the other month", () -> text(record, R.id.member_wallet_trading_income).equals("￥ 0.00"));
    }

    // ---- tickets ----

    @Test
    public void buyTicketsWithWalletMoney() {
        BackendServer.User u = ready("购票");
        AccountActivity account = fromMineTab(R.id.four_account_background, AccountActivity.class);
        click(account, R.id.member_account_ticket_background);
        MemberTicketActivity t = follow(MemberTicketActivity.class);
        settle();
        assertEquals("0张", text(t, R.id.member_ticket_balance));
        count(t, R.id.member_ticket_buy_buttonView, 3);
        // One ticket costs one yuan here: a count of 3 gives a total of 3元.
        assertEquals("合计:3元", text(t, R.id.member_ticket_pay_money));
        click(t, R.id.member_ticket_pay_button);
        payPassword(R.id.wallet_pay_password, PAY);
        // The account has no money yet, so the purchase is refused and the backend still counts 0
        // tickets.
        waitForToast("零钱余额不足");
        assertEquals(0, tickets(u));

        fund(u, "5");
        // The same ticket screen is used after funding, with the counter still at 3.
        click(t, R.id.member_ticket_pay_button);
        payPassword(R.id.wallet_pay_password, "000000");
        waitForToast("支付密码错误");
        click(t, R.id.member_ticket_pay_button);
        payPassword(R.id.wallet_pay_password, PAY);
        waitForToast("购买成功!");
        assertEquals("3张", text(t, R.id.member_ticket_balance));
        assertEquals(3, tickets(u));
        // 5 recharged minus 3 tickets at one yuan each leaves 2.0.
        assertEquals(2.0, money(u), 0);
    }

    @Test
    public void withoutAPayPasswordTheTicketScreenOffersToSetOne() {
        BackendServer.User u = newAccount("无密码");
        fund(u, "3");
        MemberTicketActivity t = ticketScreen();
        count(t, R.id.member_ticket_buy_buttonView, 1);
        click(t, R.id.member_ticket_pay_button);
        // The account was never verified and has no pay password, so entering any six digits leads
        // to an offer to set one, not to a purchase.
        payPassword(R.id.wallet_pay_password, "123456");
        waitUntil("the set-password offer", () -> dialog().isShowing() && dialogText().contains("未设置支付密码！"));
        // Nothing is charged: the balance stays at the 3 recharged.
        assertEquals(3.0, money(u), 0);
    }

    @Test
    public void putTicketsUpForSale() {
        BackendServer.User u = ready("卖票");
        fund(u, "5");
        buyTickets(5);
        waitUntil("the tickets", () -> tickets(u) == 5);
        MemberTicketActivity t = ticketScreen();
        // The sell counter is raised with its plus button twice, so it reads 2, and the sell
        // button becomes enabled.
        android.view.View add = t.findViewById(R.id.member_ticket_sell_buttonView).findViewById(R.id.button_view_add);
        tap(add);
        tap(add);
        assertTrue(t.findViewById(R.id.member_ticket_sell_button).isEnabled());
        click(t, R.id.member_ticket_sell_button);
        payPassword(R.id.ver_password_input, PAY);
        waitUntil("the sale", () -> WalletRoutes.wallet(u.userId).onSale == 2);
        // Putting 2 of the 5 tickets on sale moves them out of the held count, leaving 3 with 2 on
        // sale.
        assertEquals(3, tickets(u));
        waitUntil("the balance", () -> text(t, R.id.member_ticket_balance).equals("3张"));

        AccountActivity account = launch(AccountActivity.class);
        waitUntil("the sale on the account", () -> text(account, R.id.member_account_ticket_sell_num).equals("2 张"));
        // The account screen lists the 2 on sale and their total of 2.0 yuan, beside the 3 held.
        assertEquals("合计:2.0元", text(account, R.id.member_account_ticket_sell_total));
        assertEquals("3", text(account, R.id.member_account_ticket_text));
        click(account, R.id.member_account_praise_background);
        // The praise screen's ticket total reads 5, the number bought, while 3 are held.
        assertEquals("5", text(follow(MemberPraiseActivity.class), R.id.member_praise_ticket_total));
    }

    @Test
    public void giftTicketsToAFriendWithItsMessage() {
        BackendServer.User friend = newAccount("受赠者");
        BackendServer.User u = ready("赠送者");
        fund(u, "3");
        WalletRoutes.wallet(u.userId).tickets = 1; // the screen opens with one: the counters' cap follows the purchase
        // 1 ticket set on the backend plus 3 bought gives 4.
        MemberTicketActivity t = buyTickets(3);
        waitUntil("the tickets", () -> tickets(u) == 4 && text(t, R.id.member_ticket_balance).equals("4张"));
        click(t, R.id.member_ticket_present_friend);
        // With the gift counter still at zero, choosing a friend is refused with a toast.
        assertEquals("请先选择赠送数量", toast());
        count(t, R.id.member_ticket_present_buttonView, 2);
        type(t, R.id.member_ticket_present_msg, "送你两张");
        click(t, R.id.member_ticket_present_friend);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the friend picker, the gift counter keeping 2 of the 4 tickets", pick);
        assertEquals(FriendSelectedActivity.class.getName(), pick.getComponent().getClassName());
        // The friend picker's answer (its list comes from the friend endpoints of another area).
        FriendSelectedListBean chosen = new FriendSelectedListBean();
        chosen.setUserId(String.valueOf(friend.userId));
        java.util.ArrayList<FriendSelectedListBean> list = new java.util.ArrayList<>();
        list.add(chosen);
        // The friend picker is answered with request code 1002 and a list extra naming the
        // friend's user id, the form the ticket screen reads its result in.
        shadowOf(t).receiveResult(pick, 1002, new Intent().putExtra("list", list));
        payPassword(R.id.ver_password_input, PAY);
        // After the pay password, the 2 gifted tickets leave the giver with 2 and give the friend
        // 2.
        waitUntil("the gift", () -> tickets(friend) == 2);
        assertEquals(2, tickets(u));
        waitUntil("the ticket message", () -> {
            TIMMessage m = TIMManager.getInstance().getConversation(TIMConversationType.C2C,
                    String.valueOf(friend.userId)).getLastMsg();
            // The gift also sends a ticket custom message. Its first element's extension carries
            // the typed note, so the note shows up in that text.
            return m != null && MessageInfoUtil.TICKET.equals(MessageInfoUtil.customCode(m))
                    && new String(((com.tencent.imsdk.TIMCustomElem) m.getElement(0)).getExt()).contains("送你两张");
        });
    }

    @Test
    public void ticketRecordsAndMonthlyLedger() {
        BackendServer.User u = ready("记录");
        fund(u, "2");
        MemberTicketActivity t = buyTickets(2);
        waitUntil("the tickets", () -> tickets(u) == 2);
        // The ticket screen t stays alive under the record screens, so its buttons can still be
        // clicked after each follow.
        click(t, R.id.member_ticket_buy_record);
        MemberTicketRecordActivity bought = follow(MemberTicketRecordActivity.class);
        android.support.v7.widget.RecyclerView list = bought.findViewById(R.id.member_ticket_record_item);
        waitUntil("the purchase", () -> list.getAdapter().getItemCount() == 1);
        click(t, R.id.member_ticket_present_record);
        MemberTicketRecordActivity given = follow(MemberTicketRecordActivity.class);
        // No gift was made, so the gift record screen shows its empty-state view.
        waitUntil("no gifts", () -> given.findViewById(R.id.ticket_record_null_background).getVisibility() == android.view.View.VISIBLE);
        click(t, R.id.member_ticket_detail);
        MemberTicketDetailActivity ledger = follow(MemberTicketDetailActivity.class);
        android.widget.GridView items = ledger.findViewById(R.id.member_ticket_detail_item);
        waitUntil("the ledger", () -> items.getAdapter().getCount() == 1);
        String row = texts(items.getAdapter().getView(0, null, items));
        // The ledger's single row records the purchase as 购买船票 with +2张.
        assertTrue(row, row.contains("购买船票") && row.contains("+2张"));
    }

    // ---- star, space ----

    @Test
    public void starUpgradeWithTickets() {
        BackendServer.User u = ready("升星");
        MemberStarActivity star = fromMineTab(R.id.four_star_background, MemberStarActivity.class);
        waitUntil("the star screen", () -> text(star, R.id.member_star_upgrade_num).contains("我共有0张"));
        // With 0 tickets the upgrade button stays disabled.
        assertFalse(star.findViewById(R.id.member_star_upgrade_btn).isEnabled());
        fund(u, "10");
        buyTickets(10);
        waitUntil("the tickets", () -> tickets(u) == 10);
        MemberStarActivity again = launch(MemberStarActivity.class);
        settle();
        // 10 tickets enable the upgrade, and the permanent space starts at 1024M.
        assertTrue(again.findViewById(R.id.member_star_upgrade_btn).isEnabled());
        assertEquals("0.0M/1024M", text(again, R.id.member_star_perpetual_space_text));
        click(again, R.id.member_star_upgrade_btn);
        waitUntil("the new star", () -> u.star == 2);
        // The upgrade from star 1 to 2 uses all 10 tickets and raises the permanent space from
        // 1024M to 2048M, then the button is disabled again.
        assertEquals(0, tickets(u));
        waitUntil("the bigger space", () -> text(again, R.id.member_star_perpetual_space_text).endsWith("/2048M"));
        assertFalse(again.findViewById(R.id.member_star_upgrade_btn).isEnabled());
    }

    @Test
    public void spaceExplainedBoughtWithTicketsAndRenewed() {
        BackendServer.User u = ready("空间");
        fund(u, "10");
        buyTickets(10);
        waitUntil("the tickets", () -> tickets(u) == 10);
        MemberStarActivity star = launch(MemberStarActivity.class);
        waitUntil("the space offer", () -> text(star, R.id.member_star_space_renew).equals("立即购买"));
        click(star, R.id.member_star_space_explain);
        assertTrue(shown(follow(MemberSpaceExplainActivity.class)).contains("1024"));
        click(star, R.id.member_star_space_renew);
        MemberSpaceRenewActivity buy = follow(MemberSpaceRenewActivity.class);
        assertEquals("购买", text(buy, R.id.member_space_renew_title));
        // Buying the first 1G of space is priced at 5 tickets.
        waitUntil("the price", () -> text(buy, R.id.member_space_renew_total).equals("合计:5张船票"));
        click(buy, R.id.member_space_renew_button);
        payPassword(R.id.ticket_pay_password, PAY);
        android.support.v7.widget.RecyclerView spaces = buy.findViewById(R.id.member_space_renew_item);
        waitUntil("the space", () -> spaces.getAdapter().getItemCount() == 1);
        assertEquals(5, tickets(u));
        // 10 tickets minus 5 leaves 5, and the backend profile now reports 1024 MB of temporary
        // space.
        assertEquals(1024, server().profile(u).get("tempSpaceSizeMbNum").getAsInt());
        // renewing the 1G costs 5 tickets, whatever the spinners show (2G: 10)
        ((android.widget.Spinner) buy.findViewById(R.id.member_space_renew_space)).setSelection(1);
        // Spinner position 1 is the 2G choice, which the screen prices at 10 tickets.
        waitUntil("the 2G price", () -> text(buy, R.id.member_space_renew_total).equals("合计:10张船票"));
        // A measure spec of 0 means unspecified, and the fixed 1000 by 1000 layout then binds the
        // rows so the first bought space has a row to tap.
        spaces.measure(0, 0);
        spaces.layout(0, 0, 1000, 1000);
        android.view.View row = spaces.getChildAt(0);
        // The row's first clickable view is its renew control. findClickable finds it, since the
        // row itself may not be clickable.
        tap(findClickable(row));
        payPassword(R.id.ticket_pay_password, PAY);
        waitUntil("the renewal", () -> tickets(u) == 0);
        settle();
        // After the renewal the screen's ticket count line reads 0.
        assertEquals("我的船票数量：0", text(buy, R.id.member_space_renew_num));
        // renewing again costs tickets the account no longer has
        tap(findClickable(row));
        payPassword(R.id.ticket_pay_password, PAY);
        // With 0 tickets left, a second renewal ends in a shortage dialog instead of spending
        // anything.
        waitUntil("the shortage", () -> dialog().isShowing() && dialogText().contains("船票余额不足"));
        click(buy, R.id.member_space_renew_record);
        // The renewal record screen lists the renewal just made, so its text contains 1.
        assertTrue(shown(follow(SpaceRenewRecordActivity.class)).contains("1"));
    }

    /** The first clickable view under v (a list row's button). */
    private static android.view.View findClickable(android.view.View v) {
        // Depth-first, checking a view before its children, so the outermost clickable view in the
        // first branch that has one is returned. It returns null when no view under v has a click
        // listener.
        if (v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View c = findClickable(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    // ---- money and tickets in a chat ----

    @Test
    public void redPacketSentGrabbedWithDetailAndRecords() {
        BackendServer.User[] two = payerAndPayee("10");
        BackendServer.User payer = two[0], payee = two[1];
        IMChatActivity chat = chatWith(payee);
        RedPacketActivity packet = chatEntry(chat, R.id.chat_action_red_packet, RedPacketActivity.class);
        type(packet, R.id.red_packet_money_input, "6.6");
        type(packet, R.id.red_packet_message_input, "大吉");
        click(packet, R.id.red_packet_send_button);
        payPassword(R.id.red_packet_pay_password, PAY);
        waitUntil("the red packet sent", packet::isFinishing);
        assertEquals(MessageInfoUtil.RED_PACKET, lastCode(payee));
        // The 6.6 packet is taken from the payer's balance at once: 10 - 6.6 = 3.4, compared
        // within 1e-9 because of floating point.
        assertEquals(3.4, money(payer), 1e-9);

        logInAs(payee);
        // screen() returns the activity controller, so this chat's lifecycle can be driven by
        // hand.
        org.robolectric.android.controller.ActivityController<IMChatActivity> chatScreen = screen(IMChatActivity.class, chatIntent(payer));
        IMChatActivity received = chatScreen.get();
        // a second chat over this one (the payer's profile's 发消息 opens one) and Back: the packet opens on this one
        chatScreen.pause().stop();
        screen(IMChatActivity.class, chatIntent(payer)).pause().stop().destroy();
        chatScreen.restart().resume();
        tapLastMessage(received, MessageInfoUtil.RED_PACKET);
        android.content.Context shownOn = dialog().getContext();
        while (!(shownOn instanceof Activity)) shownOn = ((android.content.ContextWrapper) shownOn).getBaseContext();
        // The dialog has to belong to the resumed chat, not to the destroyed one above it.
        assertSame(received, shownOn);
        assertTrue(dialogText(), dialogText().contains("大吉"));
        tap(dialog().findViewById(R.id.red_packet_dialog_get));
        RedPacketDetailActivity detail = follow(RedPacketDetailActivity.class);
        // One packet grabbed by one person reads 已领取1/1 with its full 6.6 yuan. The payee's
        // balance rises from 0 to 6.6.
        waitUntil("the detail", () -> text(detail, R.id.red_packet_detail_record_num).equals("已领取1/1，共6.6元"));
        assertEquals(6.6, money(payee), 1e-9);
        click(detail, R.id.red_packet_detail_record);
        RedPacketRecordActivity records = follow(RedPacketRecordActivity.class);
        // The yearly record sums received packets with two decimals: 共收到 6.60 元.
        waitUntil("the year's packets", () -> shown(records).contains("共收到 6.60 元"));
    }

    @Test
    public void aRedPacketIsGrabbedOnceAndNotBeyondTheBalance() {
        BackendServer.User[] two = payerAndPayee("1");
        IMChatActivity chat = chatWith(two[1]);
        RedPacketActivity packet = chatEntry(chat, R.id.chat_action_red_packet, RedPacketActivity.class);
        type(packet, R.id.red_packet_money_input, "2");
        click(packet, R.id.red_packet_send_button);
        payPassword(R.id.red_packet_pay_password, PAY);
        // A 2 yuan packet from a 1 yuan balance is refused, and the packet screen stays open for
        // another amount.
        waitForToast("零钱余额不足");
        type(packet, R.id.red_packet_money_input, "1");
        click(packet, R.id.red_packet_send_button);
        payPassword(R.id.red_packet_pay_password, PAY);
        waitUntil("the red packet sent", packet::isFinishing);

        logInAs(two[1]);
        IMChatActivity received = chatWith(two[0]);
        tapLastMessage(received, MessageInfoUtil.RED_PACKET);
        tap(dialog().findViewById(R.id.red_packet_dialog_get));
        // Opening the packet leads to its detail. Following it here clears the transition before
        // the message is tapped again.
        follow(RedPacketDetailActivity.class);
        tapLastMessage(received, MessageInfoUtil.RED_PACKET);
        // A second tap on the same message shows its button as already grabbed.
        assertEquals("红包已领取", ((TextView) dialog().findViewById(R.id.red_packet_dialog_get)).getText().toString());
        // The 1 yuan moved exactly once: the payee has 1.0 and the payer 0.
        assertEquals(1.0, money(two[1]), 1e-9);
        assertEquals(0.0, money(two[0]), 1e-9);
    }

    @Test
    public void transferSentAndReceived() {
        BackendServer.User[] two = payerAndPayee("10");
        BackendServer.User payer = two[0], payee = two[1];
        IMChatActivity chat = chatWith(payee);
        TransferAccountActivity transfer = chatEntry(chat, R.id.chat_action_transfer, TransferAccountActivity.class);
        type(transfer, R.id.transfer_account_money, "4");
        click(transfer, R.id.transfer_account_btn);
        // The transfer's pay password uses the same dialog view id as the red packet.
        payPassword(R.id.red_packet_pay_password, PAY);
        waitUntil("the transfer sent", transfer::isFinishing);
        assertEquals(MessageInfoUtil.TRANSFER, lastCode(payee));
        // 10 - 4 leaves the payer 6.0 as soon as the transfer is sent, before the payee receives
        // it.
        assertEquals(6.0, money(payer), 1e-9);

        logInAs(payee);
        IMChatActivity received = chatWith(payer);
        tapLastMessage(received, MessageInfoUtil.TRANSFER);
        TransferReceiveActivity receive = follow(TransferReceiveActivity.class);
        // The receive screen shows the amount with one decimal, ￥4.0.
        assertEquals("￥4.0", text(receive, R.id.transfer_receive_money));
        click(receive, R.id.transfer_receive_button);
        TransferDetailActivity detail = follow(TransferDetailActivity.class);
        assertEquals("收款成功", text(detail, R.id.transfer_account_detail_status));
        // Receiving credits the payee with the full 4.0.
        assertEquals(4.0, money(payee), 1e-9);
    }

    @Test
    public void ticketsGiftedInAChatAndOpened() {
        BackendServer.User[] two = payerAndPayee("2");
        BackendServer.User giver = two[0], taker = two[1];
        // payerAndPayee ends logged in as the giver, so these 2 tickets are bought with the
        // giver's 2 yuan.
        buyTickets(2);
        waitUntil("the tickets", () -> tickets(giver) == 2);
        IMChatActivity chat = chatWith(taker);
        TicketActivity ticket = chatEntry(chat, R.id.chat_action_ticket, TicketActivity.class);
        waitUntil("the balance", () -> text(ticket, R.id.ticket_send_num).equals("船票数量：2张"));
        type(ticket, R.id.ticket_send_input, "2");
        type(ticket, R.id.ticket_send_leave_input, "两张船票");
        click(ticket, R.id.ticket_send_button);
        payPassword(R.id.ver_password_input, PAY);
        waitUntil("the gift", ticket::isFinishing);
        // The taker's 2 tickets are on the backend once the ticket screen finishes, before the
        // taker opens the message.
        assertEquals(2, tickets(taker));
        assertEquals(MessageInfoUtil.TICKET, lastCode(taker));

        logInAs(taker);
        IMChatActivity received = chatWith(giver);
        tapLastMessage(received, MessageInfoUtil.TICKET);
        TicketReceptionActivity reception = follow(TicketReceptionActivity.class);
        assertEquals("2张", text(reception, R.id.ticket_reception_num));
        // The reception screen's self button opens the account screen, whose ticket count shows
        // the 2 received.
        click(reception, R.id.ticket_reception_self);
        AccountActivity account = follow(AccountActivity.class);
        waitUntil("the account", () -> text(account, R.id.member_account_ticket_text).equals("2"));
    }

    // ---- buy a friend's tickets ----

    @Test
    public void buyTicketsAFriendIsSelling() {
        BackendServer.User seller = ready("卖家");
        fund(seller, "3");
        buyTickets(3);
        waitUntil("the tickets", () -> tickets(seller) == 3);
        MemberTicketActivity t = ticketScreen();
        count(t, R.id.member_ticket_sell_buttonView, 2);
        click(t, R.id.member_ticket_sell_button);
        payPassword(R.id.ver_password_input, PAY);
        // 2 of the seller's 3 tickets go on sale, the offer the buyer takes below.
        waitUntil("the sale", () -> WalletRoutes.wallet(seller.userId).onSale == 2);

        BackendServer.User buyer = ready("买家");
        fund(buyer, "5");
        // The friend's profile opens BuyTicket with the sale its profile reply holds (that reply is another area's).
        FriendInfoEntity.SellingShip sale = new com.google.gson.Gson().fromJson(
                server().profile(seller).get("sellingShip"), FriendInfoEntity.SellingShip.class);
        BuyTicket buy = launch(BuyTicket.class, new Intent(RuntimeEnvironment.getApplication(), BuyTicket.class)
                .putExtra("usid", String.valueOf(seller.userId)).putExtra("sellingShip", sale));
        assertEquals("2张", text(buy, R.id.buy_ticket_num));
        click(buy, R.id.buy_ticket_btn);
        payPassword(R.id.wallet_pay_password, PAY);
        waitUntil("the purchase", buy::isFinishing);
        // A finished purchase returns RESULT_OK to whatever opened BuyTicket.
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertEquals(2, tickets(buyer));
        // Buying 2 at one yuan each takes the buyer from 5 to 3.0. The seller goes from 3 - 3 + 2
        // = 2.0, and has none on sale afterwards.
        assertEquals(3.0, money(buyer), 1e-9);
        assertEquals(2.0, money(seller), 1e-9);
        assertEquals(0, WalletRoutes.wallet(seller.userId).onSale);
    }

    // ---- QR code, promotion ----

    @Test
    public void myQrCodeShownAndSaved() {
        newAccount("二维码");
        MineQrActivity qr = fromMineTab(R.id.four_info_qr, MineQrActivity.class);
        // The nickname shown is the name the account registered with.
        assertEquals("二维码", text(qr, R.id.mine_qr_nick));
        // The QR image is made asynchronously, so the save click waits until the image view holds
        // a drawable.
        waitUntil("the QR code", () -> ((android.widget.ImageView) qr.findViewById(R.id.mine_qr_iv)).getDrawable() != null);
        click(qr, R.id.mine_qr_save);
        assertEquals("保存成功！", toast());
    }

    @Test
    public void bookAPromotionServiceAndCancelIt() {
        BackendServer.User u = newAccount("推广");
        PromotionActivity promotion = fromMineTab(R.id.four_promotion_background, PromotionActivity.class);
        click(promotion, R.id.promotion_photo_service);
        PromotionServiceActivity service = follow(PromotionServiceActivity.class);
        type(service, R.id.promotion_service_name, "李四");
        type(service, R.id.promotion_service_mobile, "1380000");
        type(service, R.id.promotion_service_address, "广东省广州市天河区");
        click(service, R.id.promotion_service_commit);
        // A 7-digit mobile is refused before anything is sent.
        assertEquals("号码不正确", toast());
        type(service, R.id.promotion_service_mobile, "13800001111");
        // With an 11-digit mobile the booking is sent, and the app moves to the booking record
        // screen.
        click(service, R.id.promotion_service_commit);
        PromotionRecordActivity record = follow(PromotionRecordActivity.class);
        android.support.v7.widget.RecyclerView list = record.findViewById(R.id.promotion_record_item);
        waitUntil("the booking", () -> list.getAdapter().getItemCount() == 1);
        // As with the space list, a manual measure and layout bind the booking row so it can be
        // tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        tap(list.getChildAt(0));
        PromotionProgressActivity progress = follow(PromotionProgressActivity.class);
        // The progress screen masks the mobile, keeping its first 3 and last 4 digits:
        // 138****1111.
        assertEquals("138****1111", text(progress, R.id.promotion_progress_mobile));
        click(progress, R.id.promotion_progress_cancel);
        waitUntil("the cancellation", progress::isFinishing);
        // Cancelling finishes the screen with result code 2000 and leaves the user no bookings on
        // the backend.
        assertEquals(2000, shadowOf(progress).getResultCode());
        assertEquals(0, WalletRoutes.bookings(u.userId));
    }
}
