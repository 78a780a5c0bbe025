/*
 * Runs each user-centre job the way a player would. A local PlatformServer is started and an
 * account is registered, with or without a bound mobile. The player logs in through the example
 * activity, opens pages from the float button's home dialog, taps views by resource name and reads
 * texts, rows, toasts, clipboard content and WebView HTML. Dialogs are located by class name
 * through Sdk.await after each tap. Because each setUp calls UserCentre.start, every test begins
 * logged out with no float view. tearDown stops the server so the next test gets a fresh one.
 */
package com.belnotra.example;

import static com.belnotra.example.UserCentre.row;
import static com.belnotra.example.UserCentre.rows;
import static com.belnotra.example.UserCentre.shows;
import static com.belnotra.example.UserCentre.text;
import static com.belnotra.example.UserCentre.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belnotra.sysdk.common.constant.Constant;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.belnotra.sysdk.ui.base.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The float menu and user-centre jobs, each from the float button after the example's login. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    /**
     * This is the default bound mobile. sms() reads the code sent to it when a dialog already
     * shows the bound number instead of asking for one.
     */
    private static final String MOBILE = "13812345678";
    private PlatformServer server;
    private UserCentre player;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, and tearDown stops it again, so account and order data
        // never carry over between tests.
        server = Sdk.server();
        player = new UserCentre(UserCentre.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers player1 and logs in. Passing null registers the account without a mobile, which is
     * the case the bind and gift-without-mobile tests need.
     */
    private void logIn(String mobile) throws Exception {
        server.addAccount("player1", "secret1", mobile);
        player.logIn("player1", "secret1");
    }

    /**
     * Asks the dialog to send a code and returns the code the server recorded for the number. A
     * null mobile means the dialog sends to the already bound number, so the lookup uses MOBILE.
     * The code is read again after the wait because the lambda only reports whether a code exists.
     */
    private String sms(BaseDialog dialog, String mobile) throws Exception {
        if (mobile != null) {
            Sdk.type(dialog, "mw_et_mobile", mobile);
        }
        Sdk.tap(dialog, "mw_tv_get_code");
        String number = mobile != null ? mobile : MOBILE;
        assertTrue(Sdk.await(() -> server.smsCode(number) != null));
        return server.smsCode(number);
    }

    /**
     * Resolves a view id by name in the example's package. It is used with View.findViewById on
     * list rows and tab children.
     */
    private int id(String name) {
        return player.example.getResources().getIdentifier(name, "id", player.example.getPackageName());
    }

    /**
     * Expects the detail's container to hold the WebView as its first child.
     */
    private static WebView web(ViewGroup parent) {
        return (WebView) parent.getChildAt(0);
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL, as Robolectric's shadow records it.
     * Content loaded by URL would not appear here.
     */
    private static String html(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theAccountPageShowsTheMaskedMobileRealNameAndPassword() throws Exception {
        // The masked mobile keeps the first three and last four digits: 13812345678 shows as
        // "138****5678".
        logIn(MOBILE);
        BaseDialog account = player.page("mw_ll_account", "AccountDialog");
        assertEquals("138****5678", text(account, "mw_tv_bind_mobile_tips"));
        assertEquals("去认证", text(account, "mw_tv_real_name_tips"));
        assertEquals("修改", text(account, "mw_tv_modify_pwd_tips"));
        // The back arrow on the account page must return to the float home.
        player.open(account, "mw_iv_back", "FloatHomeDialog");
    }

    @Test
    public void bindAMobileThenChangeItAfterVerifyingTheOldOne() throws Exception {
        // Without a mobile, the bind row opens BindMobileDialog directly.
        logIn(null);
        BaseDialog bind = player.open(player.page("mw_ll_account", "AccountDialog"), "mw_ll_bind_mobile", "BindMobileDialog");
        Sdk.type(bind, "mw_et_code", sms(bind, MOBILE));
        BaseDialog account = player.open(bind, "mw_btn_bind", "AccountDialog");
        assertEquals("138****5678", text(account, "mw_tv_bind_mobile_tips"));

        // Once a mobile is bound, the same row first opens VerifyCodeDialog for the old number.
        // Only after that check passes does it open the bind dialog for the new one, 13900001111,
        // which shows as "139****1111".
        BaseDialog verify = player.open(account, "mw_ll_bind_mobile", "VerifyCodeDialog");
        assertEquals("138****5678", text(verify, "mw_tv_mobile"));
        Sdk.type(verify, "mw_et_code", sms(verify, null));
        bind = player.open(verify, "mw_btn_next", "BindMobileDialog");
        Sdk.type(bind, "mw_et_code", sms(bind, "13900001111"));
        account = player.open(bind, "mw_btn_bind", "AccountDialog");
        assertEquals("139****1111", text(account, "mw_tv_bind_mobile_tips"));
    }

    @Test
    public void changeThePasswordWithTheOldOneOrResetItBySms() throws Exception {
        logIn(MOBILE);
        BaseDialog modify = player.open(player.page("mw_ll_account", "AccountDialog"), "ll_tv_modify_pwd", "ModifyPwdDialog");
        // A wrong old password produces a toast and the dialog stays open. This is why the same
        // dialog is then used to switch to the SMS reset.
        Sdk.type(modify, "mw_et_old_pwd", "not-mine");
        Sdk.type(modify, "mw_et_pwd", "secret2");
        Sdk.tap(modify, "mw_tv_ok");
        assertTrue(toast("原密码错误"));

        BaseDialog bySms = player.open(modify, "mw_tv_to_modify_pwd_by_mobile", "ModifyPwdByMobileDialog");
        assertTrue(text(bySms, "mw_tv_mobile_tips").endsWith("138****5678"));
        Sdk.type(bySms, "mw_et_code", sms(bySms, null));
        Sdk.type(bySms, "mw_et_pwd", "secret2");
        BaseDialog account = player.open(bySms, "mw_tv_ok", "AccountDialog");
        assertTrue(toast("密码找回成功"));

        // Changing the password with "secret2" as the old one succeeds. That proves the SMS reset
        // really changed it.
        modify = player.open(account, "ll_tv_modify_pwd", "ModifyPwdDialog");
        Sdk.type(modify, "mw_et_old_pwd", "secret2");
        Sdk.type(modify, "mw_et_pwd", "secret3");
        player.open(modify, "mw_tv_ok", "AccountDialog");
        assertTrue(toast("修改密码成功"));
    }

    @Test
    public void theRechargeHistoryLoadsPageByPage() throws Exception {
        logIn(MOBILE);
        // Seven unpaid orders of 1 to 7 yuan. The list shows five per page, newest first, so row 0
        // is "-7.00". After loading more there are seven rows, and row 6 is "-1.00". Amounts are
        // shown negative with two decimals.
        UserCentre.recharge(7);
        BaseDialog pays = player.open(player.page("mw_ll_account", "AccountDialog"), "mw_ll_pay_list", "PayListDialog");
        assertTrue(Sdk.await(() -> rows(pays) == 5));
        assertEquals("平台币", text(row(pays, 0), "mw_tv_product"));
        assertEquals("-7.00", text(row(pays, 0), "mw_tv_money"));
        UserCentre.loadMore(pays);
        assertTrue(Sdk.await(() -> rows(pays) == 7));
        assertEquals("-1.00", text(row(pays, 6), "mw_tv_money"));
    }

    @Test
    public void applyForAccountCancellationAndUndoIt() throws Exception {
        logIn(MOBILE);
        BaseDialog cancel = player.open(player.page("mw_ll_account", "AccountDialog"), "mw_ll_cancel_account", "CancelAccountDialog");
        // The button's text comes from the server's cancellation state. The test therefore waits
        // for it before tapping.
        assertTrue(Sdk.await(() -> text(cancel, "mw_tv_ok").equals("申请注销")));
        Sdk.tap(cancel, "mw_tv_ok");
        // Applying without ticking the agreement is refused with a toast, and no confirm dialog
        // opens.
        assertTrue(toast("请勾选协议并知晓注销条款"));
        ((CheckBox) cancel.findView("mw_cb")).setChecked(true);
        // Confirming in CommonDialog2 applies for cancellation. The button then turns into the
        // undo action and the countdown appears. Confirming a second time undoes the application.
        player.open(cancel, "mw_tv_ok", "CommonDialog2").findView("mw_tv_confirm").performClick();
        assertTrue(Sdk.await(() -> text(cancel, "mw_tv_ok").equals("撤销注销")));
        assertTrue(shows(cancel, "mw_tv_countdown"));

        player.open(cancel, "mw_tv_ok", "CommonDialog2").findView("mw_tv_confirm").performClick();
        assertTrue(Sdk.await(() -> text(cancel, "mw_tv_ok").equals("申请注销")));
        // Reopening the page reads the state anew, and it is still back to the apply state.
        BaseDialog again = player.open(player.open(cancel, "mw_iv_back", "AccountDialog"), "mw_ll_cancel_account", "CancelAccountDialog");
        assertTrue(Sdk.await(() -> text(again, "mw_tv_ok").equals("申请注销")));
    }

    @Test
    public void activitiesAndAnnouncementsOpenTheirDetailAndGetMarkedRead() throws Exception {
        logIn(MOBILE);
        BaseDialog home = player.home();
        // The home shows the unread activity point before anything has been opened.
        assertTrue(shows(home, "mw_red_point_activity"));
        BaseDialog list = player.open(home, "mw_ll_activity", "ActivityDialog");
        assertTrue(Sdk.await(() -> rows(list) == 5));
        assertEquals("节日活动", text(row(list, 0), "mw_tv_tag"));
        assertEquals("公告", text(row(list, 1), "mw_tv_tag"));
        // Row 0 is unread and has its own red point.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(id("mw_red_point")).getVisibility());

        ((ListView) list.findView("mw_listView")).performItemClick(row(list, 0), 0, 0);
        BaseDialog detail = Sdk.await(player.example, "ActivityDetailDialog");
        assertTrue(Sdk.await(() -> text(detail, "mw_tv_activity_title").equals("双旦狂欢登录送好礼")));
        assertEquals("节日活动", text(detail, "mw_tv_detail_tag"));
        assertTrue(html(web(detail.findView("fl_webView"))).contains("活动期间每日登录领取礼包"));

        BaseDialog again = player.open(detail, "mw_iv_back", "ActivityDialog");
        assertTrue(Sdk.await(() -> rows(again) == 5));
        // Back on the list, row 0's point is gone once the detail has been opened.
        assertEquals(View.GONE, row(again, 0).findViewById(id("mw_red_point")).getVisibility());
        ((ListView) again.findView("mw_listView")).performItemClick(row(again, 1), 1, 1);
        BaseDialog notice = Sdk.await(player.example, "ActivityDetailDialog");
        assertEquals("发布时间：2026-12-12 18:00", text(notice, "mw_tv_time"));
        // After the announcement in row 1 is opened too, the home no longer shows the activity
        // point.
        assertFalse(shows(player.open(player.open(notice, "mw_iv_back", "ActivityDialog"), "mw_iv_back", "FloatHomeDialog"), "mw_red_point_activity"));
    }

    @Test
    public void giftPacksHaveTabsAClaimedCodeIsCopiedAndTheDetailShowsIt() throws Exception {
        logIn(MOBILE);
        BaseDialog gifts = player.page("mw_ll_gift", "GiftListDialog");
        // The first tab lists three packs, and the tab bar holds three tabs.
        assertTrue(Sdk.await(() -> rows(gifts) == 3));
        assertEquals(3, ((ViewGroup) gifts.findView("ll_tab")).getChildCount());
        row(gifts, 0).findViewById(id("mw_tv_get")).performClick();
        // Claiming copies a code starting "GIFT33-" to the clipboard. The row then shows that
        // code, and its button turns into a copy action.
        assertTrue(Sdk.await(() -> player.clipboard().startsWith("GIFT33-")));
        String code = player.clipboard();
        assertEquals("礼包码：" + code, text(row(gifts, 0), "mw_tv_gift_code"));
        assertEquals("复制", text(row(gifts, 0), "mw_tv_get"));

        ((ListView) gifts.findView("mw_listView")).performItemClick(row(gifts, 0), 0, 0);
        BaseDialog detail = Sdk.await(player.example, "GiftDetailDialog");
        assertTrue(Sdk.await(() -> text(detail, "mw_tv_gift_code").equals("礼包码：" + code)));
        // The detail shows the claimed code and the remaining count, "59/100".
        assertEquals("剩余：59/100", text(detail, "mw_tv_progress"));
        BaseDialog exclusive = player.open(detail, "mw_iv_back", "GiftListDialog");
        assertTrue(Sdk.await(() -> rows(exclusive) == 3));
        ((ViewGroup) exclusive.findView("ll_tab")).getChildAt(1).findViewById(id("mw_tv_name")).performClick();
        assertTrue(Sdk.await(() -> rows(exclusive) == 1 && text(row(exclusive, 0), "mw_tv_gift_name").equals("独家豪华礼包")));
        ((ViewGroup) exclusive.findView("ll_tab")).getChildAt(2).findViewById(id("mw_tv_name")).performClick();
        assertTrue(Sdk.await(() -> shows(exclusive, "mw_tv_state") && text(exclusive, "mw_tv_state").equals("暂无礼包")));
        assertEquals(0, rows(exclusive));
    }

    @Test
    public void claimingAGiftWithoutABoundMobileAsksToBindFirst() throws Exception {
        // Without a bound mobile, claiming is refused with a toast and the bind dialog opens. Its
        // back arrow returns to the gift list.
        logIn(null);
        BaseDialog gifts = player.page("mw_ll_gift", "GiftListDialog");
        assertTrue(Sdk.await(() -> rows(gifts) == 3));
        row(gifts, 0).findViewById(id("mw_tv_get")).performClick();
        assertTrue(toast("请先绑定手机，再领取礼包"));
        player.open(Sdk.await(player.example, "BindMobileDialog"), "mw_iv_back", "GiftListDialog");
    }

    @Test
    public void vouchersListUnderTheSaveMoneyCardHeader() throws Exception {
        logIn(MOBILE);
        BaseDialog vouchers = player.page("mw_ll_voucher", "FloatVoucherDialog");
        assertTrue(Sdk.await(() -> rows(vouchers) == 2));
        ListView list = vouchers.findView("mw_listView");
        // The save-money-card header sits at adapter position 0. rows() and row() skip header
        // views, so the two vouchers are rows 0 and 1.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("周卡", text(header, "mw_tv_value1"));
        assertEquals("月卡", text(header, "mw_tv_sub2_title2"));
        // One voucher can still be claimed and the other is already claimed. Each row names the
        // game it is limited to.
        assertEquals("领取", text(row(vouchers, 0), "mw_tv_get"));
        assertEquals("已领取", text(row(vouchers, 1), "mw_tv_get"));
        assertEquals("仅限《Example》使用", text(row(vouchers, 0), "mw_tv_game_name"));
    }

    @Test
    public void tasksShowPointsAndEachTasksState() throws Exception {
        logIn(MOBILE);
        BaseDialog tasks = player.page("mw_ll_integral", "TaskListDialog");
        // The points line and the card line come from the server before the rows do.
        assertTrue(Sdk.await(() -> text(tasks, "mw_tv_integral").equals("当前魔豆：120")));
        assertEquals("未开通", text(tasks, "tv_smc_time"));
        assertTrue(Sdk.await(() -> rows(tasks) == 3));
        // The three rows show the three task states in order: done, ready to claim and not done.
        // Row 1 also shows its daily progress, 1 of 3.
        assertEquals("已完成", text(row(tasks, 0), "mw_tv_task"));
        assertEquals("去领取", text(row(tasks, 1), "mw_tv_task"));
        assertEquals("未完成", text(row(tasks, 2), "mw_tv_task"));
        assertEquals("今日完成1/3", text(row(tasks, 1), "mw_tv_times"));
    }

    @Test
    public void theServerOpeningScheduleMarksTodaysServer() throws Exception {
        logIn(MOBILE);
        BaseDialog servers = player.page("mw_ll_kaifu", "KaiFuDialog");
        // Of the five servers, row 2 opens today. Its date text must equal the device's current
        // date in ISO form, and it gets the today background, while row 0 gets the plain one.
        assertTrue(Sdk.await(() -> rows(servers) == 5));
        View today = row(servers, 2);
        assertEquals("双线6服", text(today, "mw_tv_server_name"));
        assertEquals(java.time.LocalDate.now().toString(), text(today, "mw_tv_time"));
        // Backgrounds are compared by the drawable resource each was created from, as Robolectric
        // records it.
        assertEquals(UserCentre.drawable("mw_shape_bg_kaifu_today"), UserCentre.background(today));
        assertEquals(UserCentre.drawable("mw_shape_f5f5f5_4"), UserCentre.background(row(servers, 0)));
    }

    @Test
    public void faqGroupsOpenAnAnswerAndCustomerServiceCopiesTheRole() throws Exception {
        logIn(MOBILE);
        // A role must be submitted first. The customer-service copy only contains the role name
        // once the server has a role.
        Sdk.press(player.example, "Submit role");
        assertTrue(Sdk.await(() -> !server.roles.isEmpty()));
        BaseDialog faq = player.page("mw_ll_feedback", "QuestionDialog");
        ViewGroup groups = faq.findView("mw_ll_content");
        assertTrue(Sdk.await(() -> groups.getChildCount() == 2));
        ViewGroup questions = groups.getChildAt(0).findViewById(id("mw_ll_right_content"));
        // The second question of the first group replaces the list with its answer in the same
        // dialog. Back press returns to the list title.
        questions.getChildAt(1).performClick();
        assertEquals("如何更换绑定手机？", text(faq, "mw_tv_title"));
        assertTrue(html(faq.findView("mw_webView")).contains("先验证原手机号"));
        faq.onBackPressed();
        assertEquals("帮助与反馈", text(faq, "mw_tv_title"));

        BaseDialog kf = player.open(faq, "mw_tv_kf", "KfDialog");
        assertTrue(Sdk.await(() -> text(kf, "mw_tv_qq").equals("客服QQ：800012345")));
        // Copying role info puts the submitted role's name on the clipboard.
        Sdk.tap(kf, "mw_tv_copy_role_info");
        assertTrue(Sdk.await(() -> player.clipboard().contains("角色名：Hero")));
    }

    @Test
    public void rebateInformationShowsRebateAndVipTabs() throws Exception {
        logIn(MOBILE);
        BaseDialog fanLi = player.page("mw_ll_fanli", "FanLiDialog");
        assertTrue(Sdk.await(() -> shows(fanLi, "mw_webView")));
        // Both tabs load into the same WebView, so tapping the VIP tab replaces the rebate HTML.
        assertTrue(html(fanLi.findView("mw_webView")).contains("单日充值满100元返10%"));
        Sdk.tap(fanLi, "mw_tv_vip");
        assertTrue(html(fanLi.findView("mw_webView")).contains("成为VIP"));
    }

    @Test
    public void noticesAfterLoginAndDontShowAgain() throws Exception {
        logIn(MOBILE);
        BaseDialog notice = Sdk.await(player.example, "NoticeDialog");
        assertEquals("Example返利申请提醒", text(notice, "mw_tv_notice_title"));
        ((CheckBox) notice.findView("mw_cb")).setChecked(true);
        Sdk.tap(notice, "mw_tv_dismiss");

        Sdk.press(player.example, "Logout");
        player.logIn("player1", "secret1");
        notice = Sdk.await(player.example, "NoticeDialog");
        assertEquals("新服开启", text(notice, "mw_tv_notice_title"));
        assertTrue(html(notice.findView("mw_webView")).contains("双线8服"));
        Sdk.tap(notice, "mw_tv_dismiss");

        Sdk.press(player.example, "Logout");
        player.logIn("player1", "secret1");
        assertNull(Sdk.shown(player.example, "NoticeDialog"));
    }

    @Test
    public void theCompanionAppOpensOrItsDownloadPageWhenNotInstalled() throws Exception {
        logIn(MOBILE);
        // The companion app isn't installed, so the tap opens its download page on the local
        // server.
        Sdk.tap(player.page("mw_ll_account", "AccountDialog"), "mw_ll_app");
        Intent web = shadowOf(player.example).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1:" + PlatformServer.PORT + "/box", web.getDataString());

        String app = Constant.MWZS_PACKAGE_NAME;
        // This installs the package and registers a launcher activity for it, so the package
        // manager can resolve one. The next tap then starts that activity instead of the download
        // page.
        shadowOf(player.example.getPackageManager()).installPackage(UserCentre.packageInfo(app));
        ComponentName main = new ComponentName(app, app + ".MainActivity");
        shadowOf(player.example.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(player.example.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Sdk.tap(player.page("mw_ll_account", "AccountDialog"), "mw_ll_app");
        assertEquals(main, shadowOf(player.example).getNextStartedActivity().getComponent());
    }

    @Test
    public void theFloatButtonShowsAfterLoginHidesOnLogoutAndGoesWithTheActivity() throws Exception {
        // No float view exists before login, because start() removed any earlier one.
        assertNull(player.floatView());
        logIn(null);
        assertEquals(View.VISIBLE, player.floatView().getVisibility());
        assertTrue(((FrameLayout) player.example.findViewById(android.R.id.content)).indexOfChild(player.floatView()) >= 0);
        assertTrue(BelnoTraGame.isLogin());
        Sdk.press(player.example, "Logout");
        // Logout only hides the float view; it is still held.
        assertEquals(View.GONE, player.floatView().getVisibility());
        View button = player.floatView();
        // Destroying the activity detaches the view from its parent and clears the manager's
        // reference.
        BelnoTraGame.onDestroyed(player.example);
        assertNull(button.getParent());
        assertNull(player.floatView());
    }
}
