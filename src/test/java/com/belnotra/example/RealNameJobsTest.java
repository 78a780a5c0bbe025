/*
 * Checks real-name verification and the play-time rules tied to it, driving the example and the
 * SDK dialogs against a fresh PlatformServer per test while Screens.idle moves the clock. Tests
 * switch server init flags such as under_age_model, visitor_mode and is_fast_forward before
 * pressing Init, then log player1 in through its first sub-account. Whether the play timer runs is
 * read from PlayGameTimingManager.INSTANCE. Reports that reach the server are read from its
 * offlineReports and onlineReports lists. Login lives in the SDK's static state, so setUp and
 * tearDown both log out.
 */
package com.belnotra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.entity.SmallUserInfoEntity;
import com.belnotra.sysdk.entity.UserInfo;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.belnotra.sysdk.manager.PlayGameTimingManager;
import com.belnotra.sysdk.manager.PlayGameTimingTask;
import com.belnotra.sysdk.ui.base.BaseDialog;
import com.game.t11.bt2.Screens;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Real-name verification and anti-addiction, from the example. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest {
    /**
     * Identity numbers typed into the real-name dialog; MINOR_ID is the one used where the minor
     * rules are expected.
     */
    private static final String ADULT_ID = "110101199001011234";
    private static final String MINOR_ID = "11010120150101123X";
    private PlatformServer server;
    private ExampleActivity example;

    @Before
    public void setUp() throws Exception {
        BelnoTraGame.logout();
        server = Sdk.server();
        server.addAccount("player1", "secret1", null);
        example = Sdk.example();
    }

    @After
    public void tearDown() {
        BelnoTraGame.logout();
        server.stop();
    }

    private void init() throws Exception {
        Sdk.init(example);
    }

    /** A login as player1 through its first sub-account. */
    private void logIn() throws Exception {
        Sdk.press(example, "Login");
        Sdk.logIn(Sdk.await(example, "LoginDialog"), "player1", "secret1");
        Sdk.enterWithSubAccount(example, "player1");
    }

    /**
     * Verifies the logged-in player with this identity number and waits until the game is told.
     */
    private void verifyName(String idCard) throws Exception {
        Sdk.press(example, "Verify name");
        BaseDialog realName = Sdk.await(example, "RealNameDialog");
        Sdk.type(realName, "mw_et_real_name", "张三");
        Sdk.type(realName, "mw_et_id_card", idCard);
        Sdk.tap(realName, "mw_tv_confirm");
        assertTrue(Sdk.status(example, "verify name success"));
    }

    @Test
    public void verifyingTheRealNameUpdatesTheStateAndTellsTheGame() throws Exception {
        // Before Init and login the button only raises a toast. After login, confirming with a
        // field empty raises one toast per missing field and leaves the status at the login
        // message.
        Sdk.press(example, "Verify name");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        init();
        logIn();
        Sdk.press(example, "Verify name");
        BaseDialog realName = Sdk.await(example, "RealNameDialog");
        Sdk.tap(realName, "mw_tv_confirm");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        Sdk.type(realName, "mw_et_real_name", "张三");
        Sdk.tap(realName, "mw_tv_confirm");
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals("login success: player1", example.status.getText().toString());
        Sdk.type(realName, "mw_et_id_card", ADULT_ID);
        Sdk.tap(realName, "mw_tv_confirm");
        assertTrue(Sdk.status(example, "verify name success"));
        assertTrue(UserHelper.getUserInfo().isRealName());
    }

    @Test
    public void theAccountPageOpensTheSameVerification() throws Exception {
        UserCentre player = new UserCentre(UserCentre.start());
        example = player.example;
        player.logIn("player1", "secret1");
        BaseDialog account = player.page("mw_ll_account", "AccountDialog");
        Sdk.tap(account, "mw_ll_real_name");
        BaseDialog realName = Sdk.await(example, "RealNameDialog");
        Sdk.type(realName, "mw_et_real_name", "张三");
        Sdk.type(realName, "mw_et_id_card", ADULT_ID);
        Sdk.tap(realName, "mw_tv_confirm");
        BaseDialog back = Sdk.await(example, "AccountDialog");
        assertTrue(Sdk.await(() -> ((TextView) back.findView("mw_tv_real_name_tips")).getText().toString().equals("已认证")));
    }

    @Test
    public void aMinorReachingTheDailyLimitIsShownTheRulesAndExitsThroughTheOfflineReport() throws Exception {
        // With under-age mode on and a daily duration of 1, the minor is verified, then logs out
        // and back in, and the assertion shows the timer now runs.
        server.setInit("under_age_model", 1);
        server.setInit("under_age_game_duration", 1);
        init();
        logIn();
        verifyName(MINOR_ID);
        BelnoTraGame.logout();
        logIn();
        assertNotNull(PlayGameTimingManager.INSTANCE.getMTimer());

        // One timer tick runs on its own thread and is joined, so the limit check has finished
        // before the dialog is awaited.
        Thread minute = new Thread(new PlayGameTimingTask());
        minute.start();
        minute.join();
        BaseDialog limit = Sdk.await(example, "CommonAntiAddictionDialog");
        Sdk.tap(limit, "mw_tv_to_anti_addiction_notice");
        BaseDialog rules = Sdk.await(example, "AntiAddictionNoticeDialog");
        assertTrue(((TextView) rules.findView("mw_tv_play_time_content")).getText().toString().contains("20:00"));
        Sdk.tap(rules, "mw_tv_confirm");
        Sdk.tap(Sdk.await(example, "CommonAntiAddictionDialog"), "mw_tv_confirm");
        // Confirming the limit dialog exits the game and sends exactly one offline report.
        assertTrue(Sdk.status(example, "exit game"));
        assertEquals(1, server.offlineReports.size());
    }

    @Test
    public void aVisitorWhoseTryPlayTimeRunsOutIsAskedToVerifyTheRealName() throws Exception {
        server.setInit("visitor_mode", 1);
        init();
        logIn();
        // For a visitor, 59 minutes bring no dialog and one more minute brings the real-name
        // dialog, with its later button hidden.
        Screens.idle(59 * 60 * 1000L);
        assertNull(Sdk.shown(example, "RealNameDialog"));
        Screens.idle(60 * 1000L);
        BaseDialog realName = Sdk.await(example, "RealNameDialog");
        assertEquals(android.view.View.GONE, realName.findView("mw_tv_later").getVisibility());
    }

    @Test
    public void onlineTimeIsReportedWhileLoggedInOnly() throws Exception {
        init();
        logIn();
        // Five minutes online yield one report; after logout, ten more minutes and a short real
        // wait add none.
        Screens.idle(5 * 60 * 1000L);
        assertTrue(Sdk.await(() -> server.onlineReports.size() == 1));
        BelnoTraGame.logout();
        Screens.idle(10 * 60 * 1000L);
        Thread.sleep(300);
        assertEquals(1, server.onlineReports.size());
    }

    @Test
    public void thePlayLimitAppliesToKnownMinorsInUnderAgeModeOnly() throws Exception {
        server.setInit("is_fast_forward", 1);
        init();
        ContextProvider.attachContext(example);
        // Each row is {under-age mode, age, timer expected}: {1, 15, 1} gets the timer, while an
        // age of 30, an age of 0 and mode 0 do not.
        int[][] cases = {{1, 15, 1}, {1, 30, 0}, {1, 0, 0}, {0, 15, 0}};
        for (int[] c : cases) {
            Config.INSTANCE.setUNDER_AGE_MODE(c[0] == 1);
            // Login is fed straight into UserHelper, user info first and then the sub-account,
            // without the server; the age is the last UserInfo argument.
            UserHelper.INSTANCE.loginSuccess(new UserInfo("1", "p", "p", null, "t", "g", new ArrayList<>(), null, 0, c[1]));
            UserHelper.INSTANCE.smallUsernameLoginSuccess(new SmallUserInfoEntity("1", "p", "2", "", "t", 0, "", 0, 0, "", "",
                    null, null, null, 0));
            assertEquals("mode " + c[0] + " age " + c[1], c[2] == 1, PlayGameTimingManager.INSTANCE.getMTimer() != null);
            BelnoTraGame.logout();
        }
    }
}
