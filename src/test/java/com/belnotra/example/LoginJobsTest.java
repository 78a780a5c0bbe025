/*
 * Robolectric tests that press the example activity's buttons and tap the SDK's dialogs by view id
 * against a local PlatformServer. They then check status text, toasts, shown dialogs, saved
 * accounts and what the server recorded. setUp logs out and starts a fresh server and example
 * activity, and tearDown stops the server. Most tests reach the login dialog through loginDialog,
 * which initialises first. sms requests a code for a mobile number and reads it back from the
 * server, so code flows need no real SMS.
 */
package com.belnotra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.sysdk.common.constant.Constant;
import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.belnotra.sysdk.ui.base.BaseDialog;
import com.belnotra.sysdk.ui.login.LoginDialog;
import com.game.t11.bt2.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The library's start, login and account jobs, from the example's buttons. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Replaced mid-test by aServerErrorAtInitOffersARetryAndFails; tearDown stops whichever
     * instance is held.
     */
    private PlatformServer server;
    private ExampleActivity example;

    @Before
    public void setUp() throws Exception {
        // Logs out first, so each test starts without a logged-in user whatever the previous test
        // left.
        BelnoTraGame.logout();
        server = Sdk.server();
        example = Sdk.example();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init() throws Exception {
        Sdk.init(example);
    }

    /**
     * Initialises before pressing Login, then waits for the dialog to be shown and returns it.
     */
    private BaseDialog loginDialog() throws Exception {
        init();
        Sdk.press(example, "Login");
        return Sdk.await(example, "LoginDialog");
    }

    private void logIn(BaseDialog login, String username, String password) {
        Sdk.logIn(login, username, password);
    }

    private void enterWithSubAccount(String username) throws Exception {
        Sdk.enterWithSubAccount(example, username);
    }

    private String sms(BaseDialog dialog, String mobile) throws Exception {
        Sdk.type(dialog, "mw_et_mobile", mobile);
        Sdk.tap(dialog, "mw_tv_get_code");
        // Polls until the server has recorded a code for this number, so the returned code is the
        // one it issued; the assert fails if none arrives.
        assertTrue(Sdk.await(() -> server.smsCode(mobile) != null));
        return server.smsCode(mobile);
    }

    /**
     * init() has already answered the privacy agreement, so a second Init reports success with no
     * agreement dialog. The status is cleared first so that only this Init's text counts.
     */
    @Test
    public void initAsksForThePrivacyAgreementOnceThenSucceeds() throws Exception {
        init();
        example.status.setText("");
        Sdk.press(example, "Init");
        assertTrue(Sdk.status(example, "init success"));
        assertNull(Sdk.shown(example, "UserPrivateAgreementDialog"));
    }

    /**
     * Without the init helper, the agreement appears on the first Init, and cancelling it finishes
     * the activity and kills the process.
     */
    @Test
    public void refusingThePrivacyAgreementExitsTheGame() throws Exception {
        Sdk.press(example, "Init");
        Sdk.tap(Sdk.await(example, "UserPrivateAgreementDialog"), "mw_tv_cancel");
        assertTrue(example.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aServerErrorAtInitOffersARetryAndFails() throws Exception {
        // The server is swapped for a new PlatformServer on PlatformServer.PORT before Init. Init
        // then reports a failure status and shows a CommonDialog.
        server.stop();
        server = new PlatformServer(PlatformServer.PORT);
        Sdk.press(example, "Init");
        assertTrue(Sdk.await(() -> example.status.getText().toString().startsWith("init failed: ")));
        Sdk.await(example, "CommonDialog");
    }

    @Test
    public void aClosedServiceShowsTheCloseServiceNotice() throws Exception {
        // closing_time 1 in the init answer shows the close notice, and the empty status shows the
        // game got no init result.
        server.setInit("closing_time", 1);
        Sdk.press(example, "Init");
        Sdk.await(example, "CloseServiceDialog");
        assertEquals("", example.status.getText().toString());
    }

    @Test
    public void logInWithUsernameAndPasswordAndAWrongPasswordCallsNothing() throws Exception {
        server.addAccount("player1", "secret1", null);
        BaseDialog login = loginDialog();
        logIn(login, "player1", "wrong-password");
        // A wrong password only raises a toast. The dialog stays open and the status still reads
        // init success, so no login callback ran.
        assertTrue(Sdk.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(Sdk.shown(example, "LoginDialog"));
        assertEquals("init success", example.status.getText().toString());

        logIn(login, "player1", "secret1");
        Sdk.await(example, "LoginSuccessDialog");
        enterWithSubAccount("player1");
    }

    @Test
    public void autoLoginAsTheLastSavedUserAndChooseOrDeleteASavedAccount() throws Exception {
        Constant.IS_AUTO_LOGIN = true;
        Sdk.grantPermissions(example);
        server.addAccount("player1", "secret1", null);
        server.addAccount("player2", "secret2", null);
        logIn(loginDialog(), "player1", "secret1");
        enterWithSubAccount("player1");
        BelnoTraGame.logout();

        // After one login and logout, Login shows the AutoLoginDialog with the last user instead
        // of the login dialog.
        Sdk.press(example, "Login");
        BaseDialog auto = Sdk.await(example, "AutoLoginDialog");
        assertEquals("player1", ((TextView) auto.findView("mw_tv_username")).getText().toString());
        enterWithSubAccount("player1");
        BelnoTraGame.logout();

        logIn(loginAgain(), "player2", "secret2");
        enterWithSubAccount("player2");
        BelnoTraGame.logout();

        BaseDialog login = loginAgain();
        Sdk.tap(login, "mw_iv_username_more");
        ListView saved = (ListView) shadowOf(example.getApplication()).getLatestPopupWindow().getContentView();
        // player1 and player2 have both logged in, so the saved list has two rows. The row at
        // index 1 is player1, and selecting it fills the username field.
        assertEquals(2, saved.getCount());
        saved.performItemClick(saved.getChildAt(1), 1, 1);
        assertEquals("player1", ((TextView) login.findView("mw_et_username")).getText().toString());

        Sdk.tap(login, "mw_iv_username_more");
        saved = (ListView) shadowOf(example.getApplication()).getLatestPopupWindow().getContentView();
        // The clear icon on that row, confirmed in the CommonDialog, deletes one saved user. That
        // leaves one row in the UserInfoDao database, which is closed afterwards.
        saved.getChildAt(1).findViewById(example.getResources().getIdentifier("mw_iv_username_clear", "id", example.getPackageName())).performClick();
        Sdk.tap(Sdk.await(example, "CommonDialog"), "mw_tv_confirm");
        UserInfoDao dao = new UserInfoDao(example);
        assertEquals(1, dao.getUserInfoList().size());
        dao.closeDataBase();
    }

    /**
     * An SMS login needs the agreement checkbox ticked. SetPwdDialog then appears, and the
     * password set there later works with the mobile number as username.
     */
    @Test
    public void logInWithAnSmsCodeThenSetAPasswordOrLater() throws Exception {
        BaseDialog login = loginDialog();
        Sdk.tap(login, "mw_tv_to_verify_login");
        BaseDialog code = Sdk.await(example, "VerifyCodeLoginDialog");
        Sdk.type(code, "mw_et_code", sms(code, "13800000001"));
        ((CheckBox) code.findView("mw_checkbox")).setChecked(true);
        Sdk.tap(code, "mw_btn_login");
        BaseDialog setPwd = Sdk.await(example, "SetPwdDialog");
        Sdk.type(setPwd, "mw_et_pwd", "newpass1");
        Sdk.type(setPwd, "mw_et_confirm_pwd", "newpass1");
        Sdk.tap(setPwd, "mw_tv_ok");
        enterWithSubAccount("13800000001");
        BelnoTraGame.logout();

        logIn(loginAgain(), "13800000001", "newpass1");
        enterWithSubAccount("13800000001");
    }

    private BaseDialog loginAgain() throws Exception {
        Sdk.press(example, "Login");
        return Sdk.await(example, "LoginDialog");
    }

    @Test
    public void setPasswordLaterAfterAnSmsLogin() throws Exception {
        Sdk.tap(loginDialog(), "mw_tv_to_verify_login");
        BaseDialog code = Sdk.await(example, "VerifyCodeLoginDialog");
        Sdk.type(code, "mw_et_code", sms(code, "13800000002"));
        ((CheckBox) code.findView("mw_checkbox")).setChecked(true);
        Sdk.tap(code, "mw_btn_login");
        // mw_tv_later skips setting a password and still reaches the sub-account step.
        Sdk.tap(Sdk.await(example, "SetPwdDialog"), "mw_tv_later");
        enterWithSubAccount("13800000002");
    }

    /**
     * Covers three registration paths in turn: mobile, username and one-key. Each is reached from
     * the register link and ends by entering under the new account.
     */
    @Test
    public void registerByMobileByUsernameAndOneKey() throws Exception {
        Sdk.tap(loginDialog(), "mw_tv_to_register");
        BaseDialog mobile = Sdk.await(example, "MobileRegisterDialog");
        Sdk.type(mobile, "mw_et_code", sms(mobile, "13800000003"));
        Sdk.type(mobile, "mw_et_pwd", "mobile1");
        ((CheckBox) mobile.findView("mw_checkbox")).setChecked(true);
        Sdk.tap(mobile, "mw_tv_login");
        Sdk.await(example, "LoginSuccessDialog");
        enterWithSubAccount("13800000003");
        BelnoTraGame.logout();

        Sdk.tap(loginAgain(), "mw_tv_to_register");
        Sdk.tap(Sdk.await(example, "MobileRegisterDialog"), "mw_tv_to_username_register");
        BaseDialog username = Sdk.await(example, "UsernameRegisterDialog");
        Sdk.type(username, "mw_et_username", "newplayer");
        Sdk.type(username, "mw_et_pwd", "newpass1");
        ((CheckBox) username.findView("mw_checkbox")).setChecked(true);
        Sdk.tap(username, "mw_tv_register");
        enterWithSubAccount("newplayer");
        BelnoTraGame.logout();

        Sdk.tap(loginAgain(), "mw_tv_to_register");
        Sdk.tap(Sdk.await(example, "MobileRegisterDialog"), "mw_tv_to_username_register");
        Sdk.tap(Sdk.await(example, "UsernameRegisterDialog"), "mw_tv_to_one_key_register");
        BaseDialog oneKey = Sdk.await(example, "OneKeyRegisterDialog");
        String account = ((TextView) oneKey.findView("mw_tv_username")).getText().toString();
        String password = ((TextView) oneKey.findView("mw_tv_pwd")).getText().toString();
        // The one-key password shown must be exactly six digits.
        assertTrue(password.matches("\\d{6}"));
        Sdk.tap(oneKey, "mw_copy_account");
        ClipboardManager clipboard = (ClipboardManager) example.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getText().toString();
        // The copied text must hold the account followed by a newline and end with the password;
        // on failure the assert message shows the clipboard text.
        assertTrue(copied, copied.contains(account + "\n") && copied.endsWith(password));
        ((CheckBox) oneKey.findView("mw_checkbox")).setChecked(true);
        Sdk.tap(oneKey, "mw_tv_to_game");
        enterWithSubAccount(account);
    }

    @Test
    public void invalidPhoneUsernameOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        Sdk.tap(loginDialog(), "mw_tv_to_register");
        BaseDialog mobile = Sdk.await(example, "MobileRegisterDialog");
        // Seven digits are refused with a toast before any request, so the server holds no code
        // for that number.
        Sdk.type(mobile, "mw_et_mobile", "1380000");
        Sdk.tap(mobile, "mw_tv_get_code");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("1380000"));

        Sdk.tap(mobile, "mw_tv_to_username_register");
        BaseDialog username = Sdk.await(example, "UsernameRegisterDialog");
        ((CheckBox) username.findView("mw_checkbox")).setChecked(true);
        // "short" has five characters, one fewer than the six the toast asks for. "12345" below
        // fails the password length check the same way.
        Sdk.type(username, "mw_et_username", "short");
        Sdk.type(username, "mw_et_pwd", "newpass1");
        Sdk.tap(username, "mw_tv_register");
        assertEquals("用户名长度不能小于6位", ShadowToast.getTextOfLatestToast());
        Sdk.type(username, "mw_et_username", "newplayer");
        Sdk.type(username, "mw_et_pwd", "12345");
        Sdk.tap(username, "mw_tv_register");
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        Screens.idle(1000);
        // After both refusals the SDK is still logged out and no success dialog is shown.
        assertFalse(BelnoTraGame.isLogin());
        assertNull(Sdk.shown(example, "LoginSuccessDialog"));
    }

    @Test
    public void forgotPasswordSetsANewOneAndReturnsToLogin() throws Exception {
        // The account is bound to the number used in the forgot-password form, so the code sent to
        // that number resets player1's password.
        server.addAccount("player1", "secret1", "13800000004");
        Sdk.tap(loginDialog(), "mw_tv_find_pwd");
        BaseDialog forget = Sdk.await(example, "ForgetPwdDialog");
        Sdk.type(forget, "mw_et_code", sms(forget, "13800000004"));
        Sdk.type(forget, "mw_et_pwd", "renewed1");
        Sdk.tap(forget, "mw_tv_ok");
        logIn(Sdk.await(example, "LoginDialog"), "player1", "renewed1");
        enterWithSubAccount("player1");
    }

    @Test
    public void addASubAccountAndEnterWithIt() throws Exception {
        server.addAccount("player1", "secret1", null);
        logIn(loginDialog(), "player1", "secret1");
        // After login, the SmallUsernameDialog lists sub-accounts, and adding "second" grows the
        // list to two rows.
        Sdk.tap(Sdk.await(example, "SmallUsernameDialog"), "mw_tv_add_small_username");
        BaseDialog add = Sdk.await(example, "AddSmallUsernameDialog");
        Sdk.type(add, "mw_et_small_username", "second");
        Sdk.tap(add, "mw_tv_confirm");
        ListView list = Sdk.shown(example, "SmallUsernameDialog").findView("mw_lv_small_username");
        assertTrue(Sdk.await(() -> list.getCount() == 2));
        Screens.idle(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // After the row at index 1 is picked, the game's status shows the main username player1.
        assertTrue(Sdk.status(example, "login success: player1"));
    }

    @Test
    public void readTheAgreementsAndOpenCustomerService() throws Exception {
        BaseDialog login = loginDialog();
        Sdk.tap(login, "mw_tv_user_agreement");
        BaseDialog agreement = Sdk.await(example, "UserAgreementDialog");
        // Waits until each agreement's text contains its title, then returns with the back icon.
        assertTrue(Sdk.await(() -> ((TextView) agreement.findView("mw_tv_content")).getText().toString().contains("用户协议")));
        Sdk.tap(agreement, "mw_iv_back");
        Sdk.tap(login, "mw_tv_private_agreement");
        BaseDialog privacy = Sdk.await(example, "UserAgreementDialog");
        assertTrue(Sdk.await(() -> ((TextView) privacy.findView("mw_tv_content")).getText().toString().contains("隐私政策")));
        Sdk.tap(privacy, "mw_iv_back");
        Sdk.tap(login, "mw_tv_kf");
        BaseDialog kf = Sdk.await(example, "KfDialog");
        assertTrue(Sdk.await(() -> ((TextView) kf.findView("mw_tv_qq")).getText().toString().equals("客服QQ：800012345")));
    }

    @Test
    public void backOnTheLoginDialogCancelsTheLogin() throws Exception {
        // Back on the login dialog reports a cancelled login to the game.
        loginDialog().onBackPressed();
        assertTrue(Sdk.status(example, "login cancel"));
    }

    @Test
    public void submitRoleInfoReachesTheServerOnlyWhenLoggedIn() throws Exception {
        init();
        Sdk.press(example, "Submit role");
        // Without a login the role is refused with a toast and not sent. After login, the server
        // holds exactly one role whose roleNAME is Hero.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        server.addAccount("player1", "secret1", null);
        Sdk.press(example, "Login");
        logIn(Sdk.await(example, "LoginDialog"), "player1", "secret1");
        enterWithSubAccount("player1");
        Sdk.press(example, "Submit role");
        assertTrue(Sdk.await(() -> server.roles.size() == 1));
        assertEquals("Hero", server.roles.get(0).get("roleNAME"));
    }

    @Test
    public void logoutSwitchesTheAccount() throws Exception {
        server.addAccount("player1", "secret1", null);
        logIn(loginDialog(), "player1", "secret1");
        enterWithSubAccount("player1");
        Sdk.press(example, "Logout");
        // Logout reaches the game as an account switch and leaves the SDK logged out.
        assertEquals("switch account", example.status.getText().toString());
        assertFalse(BelnoTraGame.isLogin());
    }

    @Test
    public void exitGameReportsOfflineThenTellsTheGame() throws Exception {
        server.addAccount("player1", "secret1", null);
        logIn(loginDialog(), "player1", "secret1");
        enterWithSubAccount("player1");
        Sdk.press(example, "Exit game");
        Sdk.tap(Sdk.await(example, "ExitGameDialog"), "mw_tv_confirm");
        assertTrue(Sdk.status(example, "exit game"));
        // Confirming exit sends exactly one offline report, and the activity finishes.
        assertEquals(1, server.offlineReports.size());
        assertTrue(example.isFinishing());
    }

    @Test
    public void theCompanionAppsBroadcastAuthorisesTheLogin() throws Exception {
        String uid = server.addAccount("player1", "secret1", null);
        loginDialog();
        // The broadcast carries a token the server issued for this account's uid, plus that uid.
        // With it, the open login dialog moves on to login success with no password typed.
        example.sendBroadcast(new Intent(LoginDialog.AUTH_LOGIN_ACTION)
                .putExtra("token", server.issueToken(uid)).putExtra("sdk_user_id", uid));
        Screens.idle(0);
        Sdk.await(example, "LoginSuccessDialog");
        enterWithSubAccount("player1");
    }
}
