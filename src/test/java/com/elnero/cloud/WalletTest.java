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
import com.elnero.cloud.activity.WelcomeActivity;
import com.elnero.cloud.activity.account.AccountActivity;
import com.elnero.cloud.activity.account.MemberPraiseActivity;
import com.elnero.cloud.activity.account.MemberWalletActivity;
import com.elnero.cloud.activity.account.MemberWalletMoneyActivity;
import com.elnero.cloud.activity.account.MemberWalletRenewActivity;
import com.elnero.cloud.wxapi.WXPayEntryActivity;
import com.elnero.commonality.utils.AppSettingManager;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.WalletRoutes;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account, wallet and ticket jobs (W1-W21). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static final String PASSWORD = "pass1234", PAY = "135790";

    @Before
    public void setUp() {
        server();
        PayTask.testPaid = false;
    }

    @After
    public void tearDown() {
        PayTask.testPaid = false;
    }

    // ---- helpers ----

    /** The app's first start (it loads the backend's prices and sizes), then a fresh account, logged in. */
    private BackendServer.User newAccount(String name) {
        launch(WelcomeActivity.class);
        follow(GuideActivity.class);
        waitUntil("the app settings", () -> AppSettingManager.getInstance().getUpgrade() > 0);
        String mobile = newMobile();
        register(mobile, name, PASSWORD);
        return server().byMobile(mobile);
    }

    /** Mine tab of a new main screen, then one of its entries. */
    private <T extends Activity> T fromMineTab(int entry, Class<T> next) {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_menu4);
        waitUntil("the profile on the Mine tab", () -> !text(main, R.id.four_info_account).isEmpty());
        click(main, entry);
        return follow(next);
    }

    private double money(BackendServer.User u) {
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
        Dialog before = dialog();
        click(renew, R.id.member_wallet_renew_zfb);
        waitUntil("the pay result", () -> dialog() != before && dialog().isShowing());
        return renew;
    }

    // ---- W1 account overview, W3 wallet ----

    @Test
    public void accountOverviewAndPraiseTotals() {
        BackendServer.User u = newAccount("账户");
        AccountActivity account = fromMineTab(R.id.four_account_background, AccountActivity.class);
        waitUntil("the account", () -> text(account, R.id.member_account_star_text).equals(String.valueOf(u.star)));
        click(account, R.id.member_account_praise_background);
        MemberPraiseActivity praise = follow(MemberPraiseActivity.class);
        assertEquals("0", text(praise, R.id.member_praise_total));
        assertEquals("0", text(praise, R.id.member_praise_ticket_total));
    }

    @Test
    public void walletOfANewAccountIsEmptyAndWithdrawIsComingSoon() {
        BackendServer.User u = newAccount("钱包");
        assertEquals(0.0, money(u), 0);
        AccountActivity account = fromMineTab(R.id.four_account_background, AccountActivity.class);
        click(account, R.id.member_account_wallet_background);
        MemberWalletActivity wallet = follow(MemberWalletActivity.class);
        waitUntil("the wallet", () -> text(wallet, R.id.member_wallet_bankcard_text).equals("请完成实名认证"));
        assertEquals("￥0.0", text(wallet, R.id.member_wallet_pocket_money_text));
        assertFalse(wallet.findViewById(R.id.member_wallet_bankcard).isEnabled());
        click(wallet, R.id.member_wallet_pocket_money);
        MemberWalletMoneyActivity pocket = follow(MemberWalletMoneyActivity.class);
        waitUntil("the balance", () -> text(pocket, R.id.member_wallet_pocket_money_balance).equals("￥0.0"));
        click(pocket, R.id.member_wallet_pocket_money_withdraw);
        assertEquals("敬请期待", toast());
    }

    // ---- W4 recharge ----

    @Test
    public void alipayRechargeCreditsOnlyAPaidOrder() {
        BackendServer.User u = newAccount("支付宝");
        alipay("8.5", false);
        assertTrue(dialogText(), dialogText().contains("支付已取消"));
        assertEquals(0.0, money(u), 0);

        alipay("8.5", true);
        assertTrue(dialogText(), dialogText().contains("支付成功"));
        waitUntil("the wallet credited", () -> money(u) == 8.5);
        MemberWalletMoneyActivity pocket = launch(MemberWalletMoneyActivity.class);
        waitUntil("the balance", () -> text(pocket, R.id.member_wallet_pocket_money_balance).equals("￥8.5"));
    }

    /** WeChat's answer to a payment, as WeChat hands it to the app's WXPayEntryActivity. */
    private Intent weChatAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "prepay";
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtras(b);
        String content = "weixin://sendresp?appid=wx0000000000000000";
        int sdk = 0x27000D41;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdk);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        return intent;
    }

    private MemberWalletRenewActivity weChatRecharge(String amount) {
        MemberWalletRenewActivity renew = launch(MemberWalletRenewActivity.class);
        type(renew, R.id.member_wallet_renew_input, amount);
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
        assertEquals("未安装微信客户端", toast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The user cancels in WeChat.
        weChatRecharge("5");
        WXPayEntryActivity result = launch(WXPayEntryActivity.class, weChatAnswer(-2));
        assertEquals("支付已取消", text(result, R.id.wx_pay_result_content));
        // An answer of success that WeChat Pay has no payment for is not credited.
        weChatRecharge("5");
        WXPayEntryActivity forged = launch(WXPayEntryActivity.class, weChatAnswer(0));
        waitUntil("the order query", () -> text(forged, R.id.wx_pay_result_content).equals("支付失败"));
        assertEquals(0.0, money(u), 0);
        // The user pays in WeChat.
        weChatRecharge("5");
        WalletRoutes.weChatPaid(com.elnero.commonality.Vo.getPayResult());
        WXPayEntryActivity paid = launch(WXPayEntryActivity.class, weChatAnswer(0));
        assertEquals("支付完成", text(paid, R.id.wx_pay_result_content));
        waitUntil("the wallet credited", () -> money(u) == 5.0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("支付完成", text(paid, R.id.wx_pay_result_content));
    }
}
