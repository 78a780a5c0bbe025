/*
 * Checks the state rules behind the user-centre jobs against the local PlatformServer. These are
 * how red points clear and are remembered by the server, how a paged list ends or recovers after a
 * failed request, and how the cancellation countdown gives way to review. setUp registers player1
 * with a mobile and keeps the uid, so a test can set server state before logging in. A test that
 * stops the server mid-way restarts it through restartServer, so tearDown always stops the current
 * one.
 */
package com.belnotra.example;

import static com.belnotra.example.UserCentre.footer;
import static com.belnotra.example.UserCentre.rows;
import static com.belnotra.example.UserCentre.shows;
import static com.belnotra.example.UserCentre.text;
import static com.belnotra.example.UserCentre.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belnotra.sysdk.ui.base.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The rules the user-centre jobs rest on: red points, paged lists' end and error states, the cancellation countdown. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreRulesTest {
    private PlatformServer server;
    private UserCentre player;
    /**
     * The uid of player1, used to back-date the cancellation application.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = Sdk.server();
        player = new UserCentre(UserCentre.start());
        uid = server.addAccount("player1", "secret1", "13812345678");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Replaces the field as well as starting a new server, so tearDown stops the new instance.
     */
    private void restartServer() throws Exception {
        server.stop();
        server = Sdk.server();
    }

    @Test
    public void readingTheNewActivityGiftAndVoucherClearsEachRedPointAndTheServerRemembers() throws Exception {
        player.logIn("player1", "secret1");
        // Child 1 of the float view is its red dot. It stays visible while any of the three
        // sections is unread.
        View redPoint = player.floatView().getChildAt(1);
        assertTrue(Sdk.await(() -> redPoint.getVisibility() == View.VISIBLE));
        BaseDialog home = player.home();
        for (String point : new String[]{"mw_red_point_activity", "mw_red_point_gift", "mw_red_point_voucher"}) {
            assertTrue(point, shows(home, point));
        }
        BaseDialog activities = player.open(home, "mw_ll_activity", "ActivityDialog");
        ((android.widget.ListView) activities.findView("mw_listView")).performItemClick(UserCentre.row(activities, 0), 0, 0);
        home = player.open(player.open(Sdk.await(player.example, "ActivityDetailDialog"), "mw_iv_back", "ActivityDialog"), "mw_iv_back", "FloatHomeDialog");
        assertFalse(shows(home, "mw_red_point_activity"));
        // Reading one activity clears only its home point. The float dot stays because the gifts
        // and vouchers are still unread.
        assertEquals(View.VISIBLE, redPoint.getVisibility());

        home = player.open(player.open(home, "mw_ll_gift", "GiftListDialog"), "mw_iv_back", "FloatHomeDialog");
        assertFalse(shows(home, "mw_red_point_gift"));
        BaseDialog vouchers = player.open(home, "mw_ll_voucher", "FloatVoucherDialog");
        // Opening the gift list and then the voucher list clears the last points, and the float
        // dot turns GONE.
        assertTrue(Sdk.await(() -> redPoint.getVisibility() == View.GONE));
        assertFalse(shows(player.open(vouchers, "mw_iv_back", "FloatHomeDialog"), "mw_red_point_voucher"));

        Object before = player.floatView().getRedPointEntity();
        Sdk.press(player.example, "Logout");
        player.logIn("player1", "secret1");
        // A new login fetches a new red point entity, and the dot stays hidden. That shows the
        // read state comes from the server rather than from the old view.
        assertTrue(Sdk.await(() -> player.floatView().getRedPointEntity() != before));
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    @Test
    public void aPagedListEndsAfterAnEmptyPageAndAFailedPageCanBeRetried() throws Exception {
        player.logIn("player1", "secret1");
        UserCentre.recharge(7);
        BaseDialog pays = player.open(player.page("mw_ll_account", "AccountDialog"), "mw_ll_pay_list", "PayListDialog");
        assertTrue(Sdk.await(() -> rows(pays) == 5));
        UserCentre.loadMore(pays);
        // Page two holds only two rows, fewer than a full page of five, yet the footer stays
        // empty. The list only ends after a load returns an empty page.
        assertTrue(Sdk.await(() -> rows(pays) == 7));
        assertEquals("", footer(pays));
        UserCentre.loadMore(pays);
        assertTrue(Sdk.await(() -> footer(pays).equals("没有更多数据了")));

        BaseDialog servers = player.page("mw_ll_kaifu", "KaiFuDialog");
        assertTrue(Sdk.await(() -> rows(servers) == 5));
        // With the server stopped, loading more shows the failure footer and keeps the five loaded
        // rows. A tap on the footer after restarting retries the same page and adds the sixth row.
        server.stop();
        UserCentre.loadMore(servers);
        assertTrue(Sdk.await(() -> footer(servers).equals("加载失败，点击重新加载")));
        assertEquals(5, rows(servers));
        restartServer();
        UserCentre.footerText(servers).performClick();
        assertTrue(Sdk.await(() -> rows(servers) == 6));
    }

    @Test
    public void aFailedFirstPageOffersARetry() throws Exception {
        player.logIn("player1", "secret1");
        BaseDialog home = player.home();
        // Stopping the server before the page opens makes its first load fail. The state text then
        // offers a retry, and tapping it loads five rows and hides that text.
        server.stop();
        BaseDialog servers = player.open(home, "mw_ll_kaifu", "KaiFuDialog");
        assertTrue(Sdk.await(() -> text(servers, "mw_tv_state").equals("加载失败，点我重试")));
        restartServer();
        Sdk.tap(servers, "mw_tv_state");
        assertTrue(Sdk.await(() -> rows(servers) == 5 && !shows(servers, "mw_tv_state")));
    }

    @Test
    public void theCancellationCountsDownSevenDaysThenGoesToReview() throws Exception {
        // The application is dated seven days less 2 h 30 min 15 s ago, so 2:30:15 remains. The
        // countdown drops the seconds and shows 2 h 30 min. While it runs, the button offers undo
        // and the agreement box is hidden.
        server.cancelAppliedAgo(uid, 7 * 24 * 3600 - (2 * 3600 + 30 * 60 + 15));
        player.logIn("player1", "secret1");
        BaseDialog cancel = player.open(player.page("mw_ll_account", "AccountDialog"), "mw_ll_cancel_account", "CancelAccountDialog");
        assertTrue(Sdk.await(() -> text(cancel, "mw_tv_countdown").equals("2时30分后自动注销")));
        assertEquals("撤销注销", text(cancel, "mw_tv_ok"));
        assertFalse(shows(cancel, "mw_cb"));

        // One second past seven days, reopening the page shows the review state without a
        // countdown. A tap then only produces a toast.
        server.cancelAppliedAgo(uid, 7 * 24 * 3600 + 1);
        BaseDialog review = player.open(player.open(cancel, "mw_iv_back", "AccountDialog"), "mw_ll_cancel_account", "CancelAccountDialog");
        assertTrue(Sdk.await(() -> text(review, "mw_tv_ok").equals("注销账号审核中...")));
        assertFalse(shows(review, "mw_tv_countdown"));
        Sdk.tap(review, "mw_tv_ok");
        assertTrue(toast("注销审核中，如有问题请联系客服"));
    }
}
