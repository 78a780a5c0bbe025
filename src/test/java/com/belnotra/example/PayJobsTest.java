/*
 * Drives the example's Pay button through the SDK against a local PlatformServer and checks both
 * pay paths. The H5 path opens PayCenterActivity with the order in its URL and a JavaScript
 * bridge. The native path opens PayDialogActivity with vouchers, platform coins and a cashier web
 * view. Each test logs player1 in on a fresh server in a chosen pay mode, catches the activity the
 * example started and brings it up with Robolectric. Orders, payment state and balances are set
 * and read on the server directly, and nativePay stores the dialog's controller for the later
 * pause and resume calls.
 */
package com.belnotra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import java.lang.reflect.Proxy;
import java.util.Map;

import standin.PlatformServer;

/** The library's payment jobs from the example's Pay button (60 gems at 6 yuan), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Values for the server's "pay_mode" init setting: as the tests show, 1 makes Pay open the web
     * page PayCenterActivity and 2 the native PayDialogActivity.
     */
    private static final int H5 = 1, NATIVE = 2;
    private PlatformServer server;
    private ExampleActivity example;
    private String uid;
    /**
     * Controller of the native pay dialog, set only by nativePay; backFromPayPage and the tests
     * that pause and resume the dialog use it, so nativePay must run first.
     */
    private ActivityController<PayDialogActivity> payDialog;

    @Before
    public void setUp() throws Exception {
        // BelnoTraGame is driven through static calls, so every test logs out first and starts
        // with no one logged in.
        BelnoTraGame.logout();
        SdkConstants.PAY_CENTER_URL = "";
        SdkConstants.PAY_QUERY_URL = "";
        server = Sdk.server();
        example = Sdk.example();
        // The uid the server gives player1 keys the pay URL, vouchers, balances and ages in the
        // tests below.
        uid = server.addAccount("player1", "secret1", null);
    }

    @After
    public void tearDown() {
        // Sdk.server binds each test's server to the same PlatformServer.PORT, so it is stopped
        // before the next test starts one.
        server.stop();
    }

    /** Inits in this pay mode and logs player1 in. */
    private void logIn(int payMode) throws Exception {
        // The pay mode is set on the server before Init is pressed; player1 then enters through
        // its first sub-account.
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
        // A one-slot array lets the polling lambda hand the matching intent back out.
        Intent[] started = new Intent[1];
        assertTrue(Sdk.await(() -> {
            // getNextStartedActivity consumes each intent, so intents for other activities are
            // dropped while polling goes on until one names the requested class.
            Intent next = shadowOf(example).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        }));
        // setup takes the activity through create, start and resume with the intent the example
        // sent; pending main-thread work runs after.
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        Screens.idle(0);
        return controller;
    }

    /** The native pay dialog, loaded from user_center_pay. */
    private PayDialogActivity nativePay() throws Exception {
        pressPay(NATIVE);
        payDialog = opened(PayDialogActivity.class);
        PayDialogActivity pay = payDialog.get();
        // mw_tv_state going GONE marks the dialog as loaded; its texts are then printed to the
        // test log.
        assertTrue(Sdk.await(() -> view(pay, "mw_tv_state").getVisibility() == View.GONE));
        System.out.println("[PayDialogActivity] " + Screens.texts(pay.getWindow().getDecorView()));
        return pay;
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(example.getPackageManager()).installPackage(weChat);
    }

    /**
     * Looks a view up by its resource name, resolved at runtime through getIdentifier; the cast to
     * T is unchecked, so a wrong type only fails at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String id) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Same pacing as Sdk.tap: the clock moves 700 ms before the click and pending work runs after
     * it.
     */
    private static void tap(Activity activity, String id) {
        Screens.idle(700);
        view(activity, id).performClick();
        Screens.idle(0);
    }

    /** The only order the server holds. */
    private Map.Entry<String, Map<String, String>> order() throws Exception {
        // Waits until the server holds exactly one order; none, or a second one, fails the
        // assertion.
        assertTrue(Sdk.await(() -> server.orders.size() == 1));
        return server.orders.entrySet().iterator().next();
    }

    /** Returns from the pay page: the dialog queries its order a second after it resumes. */
    private void backFromPayPage() throws Exception {
        payDialog.pause().resume();
        Screens.idle(1000);
        // Twenty real sleeps of 25 ms, 500 ms in all, each followed by idling, give the server's
        // answer to the query time to arrive and be handled on the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            Screens.idle(25);
        }
    }

    /**
     * Taps the platform-coin row and waits for the recharge dialog it opens.
     */
    private static PlatCoin recharge(PayDialogActivity pay) throws Exception {
        tap(pay, "mw_ll_plat_coin");
        return new PlatCoin(Sdk.await(pay, "PlatCoinRechargeDialog"));
    }

    /**
     * Wraps the platform-coin recharge dialog, so tests can read its texts and pick an amount tile
     * by its label.
     */
    private record PlatCoin(BaseDialog dialog) {
        String text(String id) {
            return ((TextView) dialog.findView(id)).getText().toString();
        }

        void tile(String label) throws Exception {
            ViewGroup tiles = dialog.findView("mw_ll_amount");
            // Tiles are filled only once the server answers, so this waits for the first one. Each
            // child is read as a TextView, and a label that matches none fails the test.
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
        Sdk.grantPermissions(example);
        pressPay(H5);
        ActivityController<PayCenterActivity> page = opened(PayCenterActivity.class);
        WebView webView = page.get().webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL carries player1's uid and a cuid ahead of the payParams query, whose JSON holds
        // the product: name "60 gems", price 6.0.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + PlatformServer.PORT + "/h5/pay1.html?uid=" + uid + "&cuid="));
        String sent = Uri.parse(url).getQueryParameter("payParams");
        assertTrue(sent, sent.contains("\"productNAME\":\"60 gems\"") && sent.contains("\"origPrice\":6.0"));
        // no script runs here: the test plays the web view and the cashier page, calling the bridge it was given
        SdkRepositoryInterface android = (SdkRepositoryInterface) shadowOf(webView).getJavascriptInterface("Android");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        // a picture that fails to load leaves the page up
        client.onReceivedError(webView, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null), null);
        // The proxied request answers false to isForMainFrame and null to every other method it is
        // asked.
        client.onPageFinished(webView, url);
        assertEquals(page.get().frameLayout, webView.getParent());
        // the platform's page gets the account and its own cookies; a page it went on to, or another site's cookies, don't
        assertTrue(android.getAccount(), android.getAccount().contains("\"password\":\"secret1\""));
        // Cookies for the loaded pay URL round-trip through the bridge.
        android.setCookies(url, "sid=pay");
        assertEquals("sid=pay", android.getCookies(url));
        // For another site, setCookies leaves the cookie already in CookieManager ("sid=other") as
        // it was, and getCookies returns an empty string.
        CookieManager.getInstance().setCookie("https://elsewhere.example/", "sid=other");
        android.setCookies("https://elsewhere.example/", "sid=planted");
        assertEquals("", android.getCookies("https://elsewhere.example/"));
        assertEquals("sid=other", CookieManager.getInstance().getCookie("https://elsewhere.example/"));
        // Once the web view starts loading another site, getAccount returns an empty string.
        client.onPageStarted(webView, "https://elsewhere.example/", null);
        assertEquals("", android.getAccount());
        // Each bridge callback reaches the game's pay listener, which the example writes to its
        // status line; closePay also finishes the page.
        android.onPaySucceed();
        assertEquals("pay success", example.status.getText().toString());
        android.onPayFail("余额不足");
        assertEquals("pay fail: 余额不足", example.status.getText().toString());
        android.closePay(false, "");
        assertEquals("pay fail: closePay", example.status.getText().toString());
        assertTrue(page.get().isFinishing());

        // A second Pay opens a new page; backing out of it reports "cancel pay".
        Sdk.press(example, "Pay");
        opened(PayCenterActivity.class).get().onBackPressed();
        assertEquals("pay fail: cancel pay", example.status.getText().toString());
    }

    @Test
    public void backFromWeChatThePaidOrderOfTheLinkBeforeShowsItsResult() throws Exception {
        pressPay(H5);
        PayCenterActivity page = opened(PayCenterActivity.class).get();
        server.orders.put("77", Map.of("uid", uid));
        server.markPaid("77");
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(page.webView, "http://127.0.0.1:" + PlatformServer.PORT + "/h5/wx.html?order=77&from=h5");
        client.shouldOverrideUrlLoading(page.webView, "weixin://wap/pay?prepayid=77");
        page.onResume();
        // the clock stands still, so the page reloaded 50 ms after resuming doesn't hide the result page
        for (int i = 0; i < 200 && !shadowOf(page.webView).getLastLoadedUrl().endsWith("/h5/result.html?order=77"); i++) {
            Thread.sleep(25);
            Screens.idle(0);
        }
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/h5/result.html?order=77"));
    }

    @Test
    public void h5PayParamsWithAmpersandsReachThePageWhole() throws Exception {
        logIn(H5);
        PayParams params = new PayParams();
        // The name and extension hold '&' and '#', and the payParams read back must equal
        // params.toJson() exactly, so these characters are carried inside the query instead of
        // splitting it.
        params.setProductNAME("60 gems & 1 card");
        params.setOrigPrice(6f);
        params.setExtension("server=1&role=r1#2");
        BelnoTraGame.pay(example, params, null);
        String url = shadowOf(opened(PayCenterActivity.class).get().webView).getLastLoadedUrl();
        assertEquals(params.toJson(), Uri.parse(url).getQueryParameter("payParams"));
    }

    @Test
    public void nativeOrderSucceedsOnlyOnceTheServerHasItPaid() throws Exception {
        // With WeChat installed, the order goes out with payType "4" and amount 6.0, and its
        // cashier page loads in the dialog's own web view.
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

        // On return with the order still unpaid, the status keeps the login message and the dialog
        // stays open; only after markPaid does the next resume report success and close it.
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
        // A voucher worth 2 against the 6-yuan product: 6 - 2 = 4. ¥4.0 is shown and sent as the
        // amount, with origPrice 6.0 and the voucher's id and value alongside.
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
        // A balance of 2 against a price of 6 makes the recharge prefill 6 - 2 = 4.
        server.setInit("platform_money_enabled", 1);
        server.setPlatformMoney(uid, 2);
        PayDialogActivity pay = nativePay();
        assertEquals("(余额2元)", text(pay, "mw_tv_plat_coin_num"));
        // Real-name checking is switched on only after the pay dialog has loaded, so it takes
        // effect at the recharge: after confirming, the real-name dialog shows and no order is
        // created.
        server.setInit("name_auth_enabled", 1);
        PlatCoin recharge = recharge(pay);
        assertEquals("4", recharge.text("mw_et_amount"));
        Sdk.tap(recharge.dialog(), "mw_tv_pay");
        Sdk.tap(Sdk.await(pay, "CommonDialog2"), "mw_tv_confirm");
        Sdk.await(pay, "RealNameDialog");
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void aSmallerVoucherAfterABigOneChecksThePlatformCoinsAgain() throws Exception {
        installWeChat();
        server.setInit("platform_money_enabled", 1);
        server.setPlatformMoney(uid, 2);
        server.addVoucher(uid, 5);
        server.addVoucher(uid, 1);
        PayDialogActivity pay = nativePay();
        // Vouchers worth 5 and 1 are chosen one after the other, and the second choice leaves ¥5.0
        // to pay. The recharge prefill follows that choice, 5 - 2 = 3, rather than anything left
        // from the 5-yuan voucher.
        for (int voucher = 0; voucher < 2; voucher++) {
            tap(pay, "mw_ll_voucher");
            ((ListView) view(pay, "mw_listView")).performItemClick(null, voucher, 0);
            tap(pay, "mw_tv_use_voucher");
        }
        assertEquals("¥5.0", text(pay, "mw_tv_need_pay_amount"));
        assertEquals("3", recharge(pay).text("mw_et_amount"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void showPayDialogOpensTheNativePayDialogWithTheGivenProduct() throws Exception {
        // DialogUtils.showPayDialog opens the same native dialog directly with the given params,
        // shown as the 300 gems name and ¥30.0.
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
        // The close button reports "cancel pay" and finishes the dialog.
        tap(pay, "mw_iv_pay_close");
        assertEquals("pay fail: cancel pay", example.status.getText().toString());
        assertTrue(pay.isFinishing());
    }

    // ---- rules ----

    @Test
    public void withoutWeChatTheFirstOfferedTypeIsPreselectedAndSent() throws Exception {
        // With only pay type 1 offered and WeChat not installed, the wechat and ali rows stay
        // hidden and type 1 is sent without being picked.
        server.setPayTypes(1);
        PayDialogActivity pay = nativePay();
        assertEquals(View.GONE, view(pay, "mw_ll_wechat").getVisibility());
        assertEquals(View.GONE, view(pay, "mw_ll_ali").getVisibility());
        tap(pay, "mw_tv_pay");
        assertEquals("1", order().getValue().get("payType"));
    }

    @Test
    public void aVoucherWorthThePriceOrMoreLeavesNothingToPayYetTheOrderStaysUnpaid() throws Exception {
        // A voucher worth 10 against a price of 6: ¥0 is shown and 0.0 is sent. The order is still
        // unpaid on return, so the status keeps the login message.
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
        // Denomination 100 with the value 8 shows ¥80.0 for the 100 tile. Choosing the card raises
        // that to ¥86.0, which is sent with cards_id 1.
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
        // The pay step starts another activity from the dialog.
        assertTrue(Sdk.await(() -> shadowOf(pay).peekNextStartedActivity() != null));

        // Once the order is paid and the dialog resumes, the recharge dialog closes and the
        // balance is read again as 106.
        server.markPaid(order.getKey());
        payDialog.pause().resume();
        assertTrue(Sdk.await(() -> !recharge.dialog().isAdded()));
        assertTrue(Sdk.await(() -> text(pay, "mw_tv_plat_coin_num").equals("(余额106元)")));
    }

    @Test
    public void aMinorOverTheSingleLimitGetsTheAntiAddictionNotice() throws Exception {
        installWeChat();
        server.setInit("platform_money_enabled", 1);
        // player1 is verified with age 12, so the 98 tile brings the anti-addiction dialog instead
        // of an order.
        server.verifyAge(uid, 12);
        PayDialogActivity pay = nativePay();
        PlatCoin recharge = recharge(pay);
        recharge.tile("98元");
        Sdk.tap(recharge.dialog(), "mw_tv_pay");
        Sdk.await(pay, "CommonAntiAddictionDialog");
        assertTrue(server.orders.isEmpty());
    }
}
