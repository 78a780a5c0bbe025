package com.game.t11.bt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quicksdk.Payment;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;

import standin.LoopbackServer;

/** The JS game's calls through MainActivity, the aggregate SDK and the Quick adapter. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * Role JSON whose type is filled in with %d; type 0 should report create=true, types 1 and 2
     * create=false, and type 3 nothing.
     */
    private static final String ROLE = "{\"type\":%d,\"roleId\":\"r1\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"roleName\":\"Hero\","
            + "\"serverName\":\"S1\",\"createRoleTime\":\"1700000000\",\"balance\":\"10\",\"partyName\":\"P\",\"roleUpLevelTime\":\"1\"}";
    /**
     * Toast text expected whenever the index cannot be loaded.
     */
    private static final String LOAD_FAILED = "游戏加载失败，请检查网络后重新进入";
    private LoopbackServer[] servers;
    private ActivityController<MainActivity> controller;
    private EgretNativeAndroid js;

    @Before
    public void setUp() throws Exception {
        servers = Screens.startServers(true);
        Screens.newProcess();
    }

    @After
    public void tearDown() {
        Screens.stop(servers);
        // Payment is one instance for the whole process, so the paid flag is reset here or it
        // would carry into later tests.
        Payment.getInstance().setPaid(false);
    }

    private MainActivity startGame() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent("com.game.t11.bt2")).setup();
        js = EgretNativeAndroid.current;
        // Waits until the index answer has given the Egret view its URL, which arrives from
        // another thread.
        assertTrue(Screens.await(() -> js.getUrl() != null));
        return controller.get();
    }

    private void call(String name, String message) throws Exception {
        // idle(0) runs the work already posted to the main looper, so answers posted there by the
        // call are in sentToJs before the test looks.
        js.callFromJs(name, message);
        Screens.idle(0);
    }

    private boolean received(String prefix) throws Exception {
        // Polls, because answers that follow a server round trip come in later.
        return Screens.await(() -> js.sentToJs.stream().anyMatch(m -> m.startsWith(prefix)));
    }

    private boolean channelGot(String prefix) {
        // Reads only what has been logged so far; it does not wait.
        return ShadowLog.getLogsForTag("QuickSDK").stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    private void logIn() throws Exception {
        // The SDK is initialised before the login call.
        call("_initSdk", "");
        call("_onLogin", "");
        assertTrue(received("_onLogin_: "));
    }

    @Test
    public void theIndexFileStartsTheGameWithItsUrl() throws Exception {
        startGame();
        assertEquals(Screens.GAME_URL, js.getUrl());
    }

    @Test
    public void anIndexAnswerOtherThan200OrNoAnswerStartsNothingKeepsTheLastIndexAndSaysSo() throws Exception {
        // A stored index file with GAME_URL; the test checks that a failed load leaves this file
        // as it is.
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assets/index.json");
        index.getParentFile().mkdirs();
        Files.writeString(index.toPath(), "{\"url\":\"" + Screens.GAME_URL + "\"}");
        servers[0].stop();
        // A fresh index server with nothing published answers with something other than 200.
        servers[0] = new LoopbackServer(LoopbackServer.INDEX_PORT);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Screens.await(() -> LOAD_FAILED.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(EgretNativeAndroid.current.getUrl());
        assertEquals("{\"url\":\"" + Screens.GAME_URL + "\"}", Files.readString(index.toPath()));

        // With the server stopped there is no answer at all, and the load still fails the same
        // way.
        servers[0].stop();
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Screens.await(() -> LOAD_FAILED.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(EgretNativeAndroid.current.getUrl());
    }

    @Test
    public void sendToNativeIsEchoedOnSendToJs() throws Exception {
        startGame();
        call("sendToNative", "hello");
        assertTrue(js.sentToJs.contains("sendToJS: Get message: hello"));
    }

    @Test
    public void initSdkAnswersInitSdkSuccess() throws Exception {
        startGame();
        call("_initSdk", "");
        assertTrue(received("_initSdk_success: "));
    }

    @Test
    public void loginPassesTheServersTokenCheckAndReachesJs() throws Exception {
        startGame();
        logIn();
        String login = js.sentToJs.stream().filter(m -> m.startsWith("_onLogin_: ")).findFirst().get();
        // Status 15, zid and platformUserId are digit strings starting with 1, channel sy, a
        // 32-digit hex dToken, and channelId 500005; values sit between % signs rather than
        // quotes.
        assertTrue(login, login.matches("_onLogin_: \\{'status':15,'zid':%1\\d+%,'platformUserId':%1\\d+%,'channel':%sy%,"
                + "'timeStamp':%\\d+%,'dToken':%[0-9a-f]{32}%,'desc':%ok%,'channelId':%500005%}"));
    }

    @Test
    public void aRefusedTokenCheckSendsNoLogin() throws Exception {
        servers[1].stop();
        // A fresh SDK server with no game added, so the token check is refused.
        servers[1] = new LoopbackServer(LoopbackServer.SDK_PORT);
        startGame();
        call("_initSdk", "");
        call("_onLogin", "");
        // Waits for the latest dialog to close, then checks that no login message reached JS.
        assertTrue(Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(js.sentToJs.stream().anyMatch(m -> m.startsWith("_onLogin_")));
    }

    @Test
    public void roleReportsReachTheChannelWithTheCreateFlagForTypeZeroOnly() throws Exception {
        startGame();
        logIn();
        call("_onReport1", String.format(ROLE, 0));
        assertTrue(channelGot("setGameRoleInfo create=true"));
        ShadowLog.clear();
        call("_onReport2", String.format(ROLE, 1));
        call("_onReport3", String.format(ROLE, 2));
        // Types 1 and 2 each give one create=false report, so the count is 2.
        assertEquals(2, ShadowLog.getLogsForTag("QuickSDK").stream().filter(l -> l.msg.startsWith("setGameRoleInfo create=false")).count());
        ShadowLog.clear();
        call("_onReport3", String.format(ROLE, 3));
        // Type 3, and type 0 without a serverId, reach the channel with no role report at all.
        call("_onReport1", String.format(ROLE, 0).replace("\"serverId\":\"s1\",", ""));
        assertFalse(channelGot("setGameRoleInfo"));
    }

    @Test
    public void payCreatesAnOrderAndTheChannelPaymentStaysUnpaid() throws Exception {
        startGame();
        logIn();
        call("_onReport2", String.format(ROLE, 1));
        call("_pay", "{\"outOrderid\":\"g-1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"callBackStr\":\"cb\",\"productId\":7,"
                + "\"money\":6,\"productName\":\"Gems\",\"rate\":10,\"gameGold\":\"60 gems\",\"exStr\":\"x\"}");
        assertTrue(Screens.await(() -> channelGot("pay ")));
        // Orders are keyed by the server's order ID, and that key, not the game's g-1, is the
        // cpOrderID the channel gets.
        Map.Entry<String, Map<String, String>> order = servers[1].orders.entrySet().iterator().next();
        assertEquals("g-1", order.getValue().get("cp_order_id"));
        assertEquals("6", order.getValue().get("money"));
        // money 6 reaches the channel as amount 6.0.
        assertTrue(channelGot("pay cpOrderID=" + order.getKey() + " goodsName=Gems goodsDesc=60 gems amount=6.0"));
        assertTrue(js.sentToJs.stream().noneMatch(m -> m.contains("pay")));
    }

    @Test
    public void logoutAnswersLogoutSuccessAndSwitchUserSendsNothing() throws Exception {
        startGame();
        logIn();
        call("_onLogout", "");
        assertTrue(received("_onLogout_success: "));
        // Counts the messages so far; switching user must add none.
        int sent = js.sentToJs.size();
        call("_onSwitchUser", "");
        assertEquals(sent, js.sentToJs.size());
    }

    @Test
    public void logoutGameFinishesAndExits() throws Exception {
        MainActivity main = startGame();
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into an exception so the test JVM survives; checkPermission is emptied
        // so every other permission check still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            call("_logoutGame", "");
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests get the earlier security manager back.
            System.setSecurityManager(before);
        }
        // The activity had already been told to finish before the exit call.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksBeforeExitingAndCancelStays() throws Exception {
        MainActivity main = startGame();
        call("_initSdk", "");
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, and the activity stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle(0);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        assertTrue(main.isFinishing());
        // ShadowProcess records the kill of this process's pid instead of killing the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void anUncaughtErrorStillReachesTheEarlierHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] reached = new Throwable[1];
        // Set before the game starts, so any handler the app installs later finds this one as the
        // earlier handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reached[0] = e);
        try {
            startGame();
            call("_initSdk", "");
            RuntimeException error = new RuntimeException("broken");
            // Calls whichever handler is now the default, and expects the error to be passed on to
            // the one set above.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            assertEquals(error, reached[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void lifecycleCallsReachTheChannel() throws Exception {
        startGame();
        call("_initSdk", "");
        ShadowLog.clear();
        // Drives the activity through the lifecycle; each step must show up in the channel log
        // under its own name.
        controller.pause().stop().restart().start().resume();
        for (String call : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume"}) {
            assertTrue(call, channelGot(call));
        }
    }
}
