package com.belnotra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.belnotra.sysdk.ui.base.BaseDialog;
import com.belnotra.sysdk.ui.pay.PayCenterActivity;
import com.belnotra.sysdk.ui.pay.PayDialogActivity;
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface;
import com.belnotra.sysdk.utils.DialogUtils;
import com.game.t11.bt2.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.PlatformServer;

/** The library's payment jobs from the example's Pay button (60 gems at 6 yuan), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private static final int H5 = 1, NATIVE = 2;
    private PlatformServer server;
    private ExampleActivity example;
    private String uid;
    private ActivityController<PayDialogActivity> payDialog;

    @Before
    public void setUp() throws Exception {
        BelnoTraGame.logout();
        SdkConstants.PAY_CENTER_URL = "";
        SdkConstants.PAY_QUERY_URL = "";
        server = Sdk.server();
        example = Sdk.example();
        uid = server.addAccount("player1", "secret1", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Inits in this pay mode and logs player1 in. */
    private void logIn(int payMode) throws Exception {
        server.setInit("pay_mode", payMode);
        Sdk.init(example);
        Sdk.press(example, "Login");
        Sdk.logIn(Sdk.await(example, "LoginDialog"), "player1", "secret1");
        Sdk.enterWithSubAccount(example, "player1");
    }

    /** Inits in this pay mode, logs player1 in and presses Pay. */
    private void pressPay(int payMode) throws Exception {
        logIn(payMode);
        Sdk.press(example, "Pay");
    }

    /** The pay screen the example started, brought up as the system would. */
    private <T extends Activity> ActivityController<T> opened(Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(Sdk.await(() -> {
            Intent next = shadowOf(example).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        }));
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        Screens.idle(0);
        return controller;
    }

    /** The native pay dialog, loaded from user_center_pay. */
    private PayDialogActivity nativePay() throws Exception {
        pressPay(NATIVE);
        payDialog = opened(PayDialogActivity.class);
        PayDialogActivity pay = payDialog.get();
        assertTrue(Sdk.await(() -> view(pay, "mw_tv_state").getVisibility() == View.GONE));
        System.out.println("[PayDialogActivity] " + Screens.texts(pay.getWindow().getDecorView()));
        return pay;
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(example.getPackageManager()).installPackage(weChat);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String id) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void tap(Activity activity, String id) {
        Screens.idle(700);
        view(activity, id).performClick();
        Screens.idle(0);
    }

    /** The only order the server holds. */
    private Map.Entry<String, Map<String, String>> order() throws Exception {
        assertTrue(Sdk.await(() -> server.orders.size() == 1));
        return server.orders.entrySet().iterator().next();
    }

    /** Returns from the pay page: the dialog queries its order a second after it resumes. */
    private void backFromPayPage() throws Exception {
        payDialog.pause().resume();
        Screens.idle(1000);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            Screens.idle(25);
        }
    }

    private static PlatCoin recharge(PayDialogActivity pay) throws Exception {
        tap(pay, "mw_ll_plat_coin");
        return new PlatCoin(Sdk.await(pay, "PlatCoinRechargeDialog"));
    }

    private record PlatCoin(BaseDialog dialog) {
        String text(String id) {
            return ((TextView) dialog.findView(id)).getText().toString();
        }

        void tile(String label) throws Exception {
            ViewGroup tiles = dialog.findView("mw_ll_amount");
            assertTrue(Sdk.await(() -> tiles.getChildCount() > 0));
            for (int i = 0; i < tiles.getChildCount(); i++) {
                if (((TextView) tiles.getChildAt(i)).getText().toString().equals(label)) {
                    tiles.getChildAt(i).performClick();
                    return;
                }
            }
            throw new AssertionError("no tile " + label);
        }
    }

    // ---- jobs ----

    @Test
    public void h5PayPageCarriesTheOrderAndItsCallsReachTheGame() throws Exception {
        pressPay(H5);
        ActivityController<PayCenterActivity> page = opened(PayCenterActivity.class);
        String url = shadowOf(page.get().webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + PlatformServer.PORT + "/h5/pay1.html?uid=" + uid + "&cuid="));
        assertTrue(url, url.contains("\"productNAME\":\"60 gems\"") && url.contains("\"origPrice\":6.0"));
        // no script runs here: the test plays the cashier page, calling the bridge it was given
        SdkRepositoryInterface android = (SdkRepositoryInterface) shadowOf(page.get().webView).getJavascriptInterface("Android");
        android.onPaySucceed();
        assertEquals("pay success", example.status.getText().toString());
        android.onPayFail("余额不足");
        assertEquals("pay fail: 余额不足", example.status.getText().toString());
        android.closePay(false, "");
        assertEquals("pay fail: closePay", example.status.getText().toString());
        assertTrue(page.get().isFinishing());

        Sdk.press(example, "Pay");
        opened(PayCenterActivity.class).get().onBackPressed();
        assertEquals("pay fail: cancel pay", example.status.getText().toString());
    }

    @Test
    public void nativeOrderSucceedsOnlyOnceTheServerHasItPaid() throws Exception {
        installWeChat();
        PayDialogActivity pay = nativePay();
        assertEquals("商品名称：60 gems", text(pay, "mw_tv_product_name"));
        tap(pay, "mw_tv_pay");
        Map.Entry<String, Map<String, String>> order = order();
        assertEquals("6.0", order.getValue().get("amount"));
        assertEquals("4", order.getValue().get("payType"));
        assertTrue(Sdk.await(() -> view(pay, "mw_fl_webview_content").getVisibility() == View.VISIBLE));
        assertEquals(shadowOf((android.webkit.WebView) view(pay, "mw_webView")).getLastLoadedUrl(),
                "http://127.0.0.1:" + PlatformServer.PORT + "/cashier?order=" + order.getKey());

        backFromPayPage();
        assertEquals("login success: player1", example.status.getText().toString());
        assertFalse(pay.isFinishing());

        server.markPaid(order.getKey());
        payDialog.pause().resume();
        assertTrue(Sdk.status(example, "pay success"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aChosenVoucherLowersTheAmountSent() throws Exception {
        String voucher = server.addVoucher(uid, 2);
        installWeChat();
        PayDialogActivity pay = nativePay();
        assertEquals("1张可用", text(pay, "mw_tv_voucher_num"));
        tap(pay, "mw_ll_voucher");
        ListView vouchers = view(pay, "mw_listView");
        vouchers.performItemClick(null, 0, 0);
        tap(pay, "mw_tv_use_voucher");
        assertEquals("¥4.0", text(pay, "mw_tv_need_pay_amount"));
        tap(pay, "mw_tv_pay");
        Map<String, String> order = order().getValue();
        assertEquals("4.0", order.get("amount"));
        assertEquals("6.0", order.get("origPrice"));
        assertEquals(voucher, order.get("coupon_id"));
        assertEquals("2", order.get("coupon_money"));
    }

    @Test
    public void tooFewPlatformCoinsOpenTheRechargeWhichAsksForRealName() throws Exception {
        installWeChat();
        server.setInit("platform_money_enabled", 1);
        server.setPlatformMoney(uid, 2);
        PayDialogActivity pay = nativePay();
        assertEquals("(余额2元)", text(pay, "mw_tv_plat_coin_num"));
        server.setInit("name_auth_enabled", 1);
        PlatCoin recharge = recharge(pay);
        assertEquals("4", recharge.text("mw_et_amount"));
        Sdk.tap(recharge.dialog(), "mw_tv_pay");
        Sdk.tap(Sdk.await(pay, "CommonDialog2"), "mw_tv_confirm");
        Sdk.await(pay, "RealNameDialog");
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void showPayDialogOpensTheNativePayDialogWithTheGivenProduct() throws Exception {
        logIn(NATIVE);
        PayParams params = new PayParams();
        params.setProductNAME("300 gems");
        params.setOrigPrice(30f);
        DialogUtils.showPayDialog(example, params);
        PayDialogActivity pay = opened(PayDialogActivity.class).get();
        assertTrue(Sdk.await(() -> view(pay, "mw_tv_state").getVisibility() == View.GONE));
        assertEquals("商品名称：300 gems", text(pay, "mw_tv_product_name"));
        assertEquals("¥30.0", text(pay, "mw_tv_amount"));
    }

    @Test
    public void closingThePayDialogCancelsThePay() throws Exception {
        PayDialogActivity pay = nativePay();
        tap(pay, "mw_iv_pay_close");
        assertEquals("pay fail: cancel pay", example.status.getText().toString());
        assertTrue(pay.isFinishing());
    }

    // ---- rules ----

    @Test
    public void withoutWeChatTheFirstOfferedTypeIsPreselectedAndSent() throws Exception {
        server.setPayTypes(1);
        PayDialogActivity pay = nativePay();
        assertEquals(View.GONE, view(pay, "mw_ll_wechat").getVisibility());
        assertEquals(View.GONE, view(pay, "mw_ll_ali").getVisibility());
        tap(pay, "mw_tv_pay");
        assertEquals("1", order().getValue().get("payType"));
    }

    @Test
    public void aVoucherWorthThePriceOrMoreLeavesNothingToPayYetTheOrderStaysUnpaid() throws Exception {
        server.addVoucher(uid, 10);
        installWeChat();
        PayDialogActivity pay = nativePay();
        tap(pay, "mw_ll_voucher");
        ((ListView) view(pay, "mw_listView")).performItemClick(null, 0, 0);
        tap(pay, "mw_tv_use_voucher");
        assertEquals("¥0", text(pay, "mw_tv_need_pay_amount"));
        tap(pay, "mw_tv_pay");
        assertEquals("0.0", order().getValue().get("amount"));
        backFromPayPage();
        assertEquals("login success: player1", example.status.getText().toString());
    }

    @Test
    public void aDiscountedRechargeWithACardIsCreditedAndTheBalanceRefreshedOnClose() throws Exception {
        installWeChat();
        server.setInit("platform_money_enabled", 1);
        server.addDenomination("9", 100, 8);
        PayDialogActivity pay = nativePay();
        PlatCoin recharge = recharge(pay);
        recharge.tile("100元");
        assertEquals("¥80.0元", recharge.text("mw_tv_need_pay_amount"));
        Sdk.tap(recharge.dialog(), "mw_tv_to_smc");
        Sdk.tap(recharge.dialog(), "mw_tv_smc_ok");
        assertEquals("已选择周卡", recharge.text("mw_tv_save_money"));
        assertEquals("¥86.0元", recharge.text("mw_tv_need_pay_amount"));
        Sdk.tap(recharge.dialog(), "mw_tv_pay");
        Map.Entry<String, Map<String, String>> order = order();
        assertEquals("86.0", order.getValue().get("amount"));
        assertEquals("1", order.getValue().get("cards_id"));
        assertTrue(Sdk.await(() -> shadowOf(pay).peekNextStartedActivity() != null));

        server.markPaid(order.getKey());
        payDialog.pause().resume();
        assertTrue(Sdk.await(() -> !recharge.dialog().isAdded()));
        assertTrue(Sdk.await(() -> text(pay, "mw_tv_plat_coin_num").equals("(余额106元)")));
    }

    @Test
    public void aMinorOverTheSingleLimitGetsTheAntiAddictionNotice() throws Exception {
        installWeChat();
        server.setInit("platform_money_enabled", 1);
        server.verifyAge(uid, 12);
        PayDialogActivity pay = nativePay();
        PlatCoin recharge = recharge(pay);
        recharge.tile("98元");
        Sdk.tap(recharge.dialog(), "mw_tv_pay");
        Sdk.await(pay, "CommonAntiAddictionDialog");
        assertTrue(server.orders.isEmpty());
    }
}
