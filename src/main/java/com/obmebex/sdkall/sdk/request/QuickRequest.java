/*
 * Adapts the framework's AllMainRequest calls to the Quick SDK: each doThird call forwards to a
 * Quick SDK singleton, and results come back through the notifiers registered in initQkNotifiers,
 * which turn them into getTargetSdkListener() callbacks with fixed negative codes. Login has two
 * stages: the LoginNotifier stores quickId and uid and posts them with the token through
 * checkTokenByServer, and loadData handles a LoginResponse, turning code 15 into login success and
 * any other code into failure. Role data from sdkRoleInfo is kept in role and reused by pay, and
 * the orderId saved by doThirdPay is echoed on payment success. Lifecycle calls are forwarded to
 * Sdk.
 */
package com.obmebex.sdkall.sdk.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.obmebex.sdkall.constants.Constants;
import com.obmebex.sdkall.entity.Args;
import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.ChargeResult;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.frame.AllMainRequest;
import com.obmebex.sdkall.listener.OnThirdSdkListener;
import com.obmebex.sdkall.response.LoginResponse;
import com.obmebex.sdkall.response.Response;
import com.obmebex.sdkall.utils.LogUtil;
import com.obmebex.sdkall.utils.Utils;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the framework's AllMainRequest calls to the Quick SDK and relays Quick SDK notifier
 * results back through getTargetSdkListener().
 */
public class QuickRequest extends AllMainRequest implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "QuickRequest";
    /**
     * Single shared instance: getInstance builds it from the first caller's context, which must be
     * an Activity because the constructor casts it. Context arguments on later calls are ignored.
     */
    private static QuickRequest instance;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private QuickRequest(Context context) {
        super(context);
        // Debug and log flags are forced off on the shared Constants before anything else runs.
        Constants.getInstance().setDebug(false);
        Constants.getInstance().setLogFlag(false);
        Constants.channel = Utils.getMetaData(context, "com_game_channel");
        // Replaces the process-wide default handler; uncaught exceptions are logged with Log.e and
        // then passed to the earlier handler, which reports them and ends the process.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        QuickSDK.getInstance().setIsLandScape(true);
        // Notifiers are registered here, before Sdk.onCreate and before doThirdInit can call
        // Sdk.init, so init, login, pay and exit results have a receiver.
        initQkNotifiers();
        LogUtil.log("------onCreate------");
        Sdk.getInstance().onCreate((Activity) context);
    }

    public static QuickRequest getInstance(Context context) {
        LogUtil.log("------- QuanYouRequest getInstance -------");
        if (null == instance) {
            instance = new QuickRequest(context);
        }
        return instance;
    }

    @Override
    public void doThirdInit(OnThirdSdkListener listener) {

        // Extended function 126, called only where the channel supports it
        if (Extend.getInstance().isFunctionSupported(126)) {
            Extend.getInstance().callFunctionWithParamsCallBack((Activity) mCtx,
                    126, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... args) {
                            // Both callbacks only log; the args array is printed with the default
                            // array toString, not its contents.
                            LogUtil.log("onSuccess--objects =" + args);

                        }

                        @Override
                        public void onFailed(Object... args) {
                            LogUtil.log("onFailed--objects =" + args);

                        }
                    });
        }
        LogUtil.log("------- QuanYouRequest init --------");
    	// The outcome arrives through the InitNotifier, not through the listener argument.
    	Sdk.getInstance().init((Activity) mCtx, QuickConstants.productCode, QuickConstants.productKey);
    }

    @Override
    public void doThirdLogin(OnThirdSdkListener listener) {
        LogUtil.log("--------- QuanYouRequest login --------");
        // The result comes back through the LoginNotifier, which starts token verification instead
        // of reporting success directly.
        User.getInstance().login((Activity) mCtx);
    }

    /**
     * Written by the login and switch-account notifiers and read by loadData to build the user id.
     */
    String uid = "";
    int quickId;

    // Sends the channel login data to the game server for verification
    private void checkToken(String quid, String quickId, String token) {
        Args args = new Args();
        // The args string is JSON with uid, quickId and token as strings, for example
        // {"uid":"abc","quickId":"3","token":"t"}.
        args.args = getJsonStr(quid, quickId, token);
        checkTokenByServer(args);
    }

    private String getJsonStr(String quid, String quickId, String token) {
        JSONObject object = new JSONObject();
        String jsonstr = "";
        try {
            object.put("uid", quid);
            object.put("quickId", quickId);
            object.put("token", token);
            jsonstr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the empty string is returned, and checkToken still sends it.
        return jsonstr;
    }

    @Override
    public void loadEmptyData(int what, Response response) {
        // Only hides the dialog and logs; no listener callback is made for an empty response.
        hideDialog();
        LogUtil.log("loadEmptyData response code:" + response.getCode() + " | msg:" + response.getMessage() + " | what:" + what);
    }

    @Override
    public void loadData(int what, Response response) {
        hideDialog();
        LogUtil.log("----------- TargetRequest callback -----------");
        LogUtil.log("response code:" + response.getCode() + " | msg:" + response.getMessage() + " | what:" + what);
        // The switch has only a default branch, so every what value is handled as a token-check
        // reply.
        switch (what) {
            default:
                CallbackInfo ci = new CallbackInfo();
                // Every response is cast to LoginResponse and its getData().getArgs() is read; a
                // response of another type throws ClassCastException here.
                LogUtil.log("args-->>" + ((LoginResponse) response).getData().getArgs().toString());
                switch (response.getCode()) {
                    // Only code 15 leads to onLoginSuccess; any other code goes to onLoginFail
                    // with the server's message and code.
                    case 15:
                        // The int quickId is joined with the uid string, so quickId 3 and uid
                        // "abc" give "3abc"; userId and platformUserId get the same value.
                        ci.userId = quickId + this.uid;
                        ci.platformUserId = quickId + this.uid;
                        LogUtil.log("check token back--->>>" + ci.userId + " | " + ci.platformUserId);
                        getTargetSdkListener().onLoginSuccess(ci);
                        break;

                    default:
                        getTargetSdkListener().onLoginFail(response.getMessage(), response.getCode());
                        break;
                }
                break;

        }

    }

    @Override
    public void doThirdLogout(OnThirdSdkListener listener) {
        LogUtil.log("------doThirdLogout------");
        // Completion is reported by the LogoutNotifier.
        User.getInstance().logout((Activity) mCtx);
    }

    @Override
    public void doThirdPay(QYPayInfo payInfo, ChargeResult chargeResult, OnThirdSdkListener listener) {
        // Saved so the PayNotifier can report this order id on success; a second pay started
        // before the first completes overwrites it.
        orderId = chargeResult.orderId;
        pay(payInfo, chargeResult);
    }

    String orderId;

    /**
     * Needs sdkRoleInfo to have stored a non-null role first, since role is read here without a
     * check; the order is built for a single unit.
     */
    private void pay(QYPayInfo payInfo, ChargeResult chargeResult) {
        LogUtil.log("payInfo = " + payInfo);
        LogUtil.log("chargeResult = " + chargeResult);

        GameRoleInfo gameRole = new GameRoleInfo();
        gameRole.setServerID(role.getServerId());
        gameRole.setServerName(role.getServerName());
        gameRole.setGameRoleName(role.getRoleName());
        gameRole.setGameRoleID(role.getRoleId());
        gameRole.setRoleCreateTime(role.getCreateRoleTime());
        gameRole.setGameUserLevel(role.getRoleLevel());
        // VIP level "1", balance "0" and a fixed party name are set here, unlike setUserInfo,
        // which sends a balance of "5000" and the role's own party name.
        gameRole.setVipLevel("1");
        gameRole.setGameBalance("0");
        gameRole.setPartyName("无帮派");

        OrderInfo order = new OrderInfo();
        order.setCpOrderID(chargeResult.orderId);
        order.setGoodsName(payInfo.getProductName());
        order.setGoodsDesc(payInfo.getGameGold());
        order.setCount(1);
        // The money value gets ".0" appended before parsing, so 6 becomes "6.0" and then 6.0;
        // amount and price are equal, and the goods id is the money as text, "6".
        order.setAmount(Double.parseDouble(payInfo.getMoney() + ".0"));
        order.setGoodsID(payInfo.getMoney() + "");
        order.setPrice(Double.parseDouble(payInfo.getMoney() + ".0"));
        order.setExtrasParams(payInfo.getCallBackStr());


        // Payment, role and order details are written to the error log before paying.
        Log.e("payinfo", payInfo.toString());
        Log.e("roleInfo", "ServerID:" + role.getServerId()
                + "ServerName:" + role.getServerName()
                + "GameRoleName:" + role.getRoleName()
                + "GameRoleID:" + role.getRoleId()
                + "RoleCreateTime:" + role.getCreateRoleTime()
                + "GameUserLevel:" + role.getRoleLevel());
        Log.e("orderInfo", "CpOrderID" + chargeResult.orderId
                + "GoodsName" + payInfo.getGameGold()
                + "GoodsDesc" + chargeResult.goodsDesc
                + "Count" + order.getCount()
                + "Amount" + order.getAmount()
                + "GoodsID" + order.getGoodsID()
                + "Price" + order.getPrice()
                + "ExtrasParams" + order.getExtrasParams());

        Log.e("GameGold()==", "GameGold()+" + chargeResult.goodsDesc);

        // The outcome arrives through the PayNotifier.
        Payment.getInstance().pay((Activity) mCtx, order, gameRole);
    }

    @Override
    public void doThirdExit(OnThirdSdkListener listener) {
        // When the SDK shows its own exit dialog, Sdk.exit is called directly; otherwise a local
        // confirm dialog calls it only from the positive button, and the negative button just
        // closes the dialog. Either way the result comes through the ExitNotifier.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Log.e("exit", "调用第三方退出框");
            Sdk.getInstance().exit((Activity) mCtx);
        } else {
            Log.e("exit", "调用自身的退出对话框");
            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            builder.setTitle("退出").setMessage("是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Sdk.getInstance().exit((Activity) mCtx);

                }
            }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * Latest non-null role passed to sdkRoleInfo; read by pay.
     */
    private RoleInfos role;

    @Override
    public void sdkRoleInfo(RoleInfos roleInfo) {
        // super runs before the null check, so the framework sees every call, including null ones.
        super.sdkRoleInfo(roleInfo);
        if (roleInfo == null) return;

        LogUtil.log("roleInfo = " + roleInfo);
        this.role = roleInfo;
        // Type 0 passes true as the create-role flag; types 1 and 2 pass false. Roles without a
        // server id are not sent.
        switch (role.getInfoType()) {
            case 0:
                if (role.getServerId() != null) {
                    // A role with a null server id is not sent, but it is still kept in role for
                    // later payments.
                    setUserInfo(role, true);
                }
                break;
            case 1:
                if (role.getServerId() != null) {
                    setUserInfo(role, false);
                }
                break;
            case 2:
                if (role.getServerId() != null) {
                    setUserInfo(role, false);
                }
                break;

            default:
                // Any other info type is logged and not sent, though it is still kept in role.
                LogUtil.log("The InfoType is null");
                break;
        }
    }


    /**
     * Copies server, name, id, level, party name and create time from role, fills the remaining
     * GameRoleInfo fields with fixed values, and passes the create-role flag on to
     * User.setGameRoleInfo.
     */
    public void setUserInfo(RoleInfos role, boolean isCreateRole) {
        GameRoleInfo gameRole = new GameRoleInfo();
        gameRole.setServerID(role.getServerId());
        gameRole.setServerName(role.getServerName());
        gameRole.setGameRoleName(role.getRoleName());
        gameRole.setGameRoleID(role.getRoleId());
        // Overwritten below by the raw level value.
        gameRole.setGameUserLevel(role.getRoleLevel() + "");
        gameRole.setVipLevel("1");
        gameRole.setGameBalance("5000");
        gameRole.setGameUserLevel(role.getRoleLevel());
        // A null party name or create time becomes the text "null" through the + "" conversion.
        gameRole.setPartyName(role.getPartyName() + "");
        gameRole.setRoleCreateTime(role.getCreateRoleTime() + "");

        // Party id, gender, power, party role, profession and friend list are fixed values, the
        // same for every role.
        gameRole.setPartyId("1100");
        gameRole.setGameRoleGender("男");
        gameRole.setGameRolePower("38");
        gameRole.setPartyRoleId("11");
        gameRole.setPartyRoleName("帮主");
        gameRole.setProfessionId("38");
        gameRole.setProfession("法师");
        gameRole.setFriendlist("无");
        User.getInstance().setGameRoleInfo((Activity) mCtx, gameRole, isCreateRole);
    }

    @Override
    public void sdkSwitchUser() {
        // Only logs; account switches are handled by the SwitchAccountNotifier.
        Log.e("0203----sdkSwitchUser", "sdkSwitchUser");
    }

    /**
     * Each notifier calls getTargetSdkListener() when it fires, so the framework listener must be
     * available by the time Quick SDK callbacks arrive.
     */
    private void initQkNotifiers() {
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        LogUtil.log("------- target sdk init success --------");
                        getTargetSdkListener().onInitSuccess();

                    }

                    @Override
                    public void onFailed(String msg, String trace) {
                        LogUtil.log("------- target sdk init fail --------" + msg);
                        // Retries init on every failure with no limit, so a lasting failure keeps
                        // reinitializing and onInitSuccess is never reached.
                        Sdk.getInstance().init((Activity) mCtx, QuickConstants.productCode, QuickConstants.productKey);

                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override

                    public void onSuccess(final UserInfo userInfo) {
                        LogUtil.log("qk-onSuccess");
                        // Both fields are set before checkToken so loadData can build the user id
                        // when the server answers.
                        quickId = Extend.getInstance().getChannelType();
                        uid = userInfo.getUID();
                        userInfo.getUserName();
                        String token = userInfo.getToken();
                        LogUtil.log("qk-uid = " + uid);

                        // quickId is sent as text, so 3 becomes "3", while loadData joins the int
                        // directly.
                        checkToken(uid, quickId + "", token);

                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        LogUtil.log("qk-onFailed-message = " + message);
                        LogUtil.log("qk-onFailed-trace = " + trace);
                        // Failure and cancel both report code -26 and differ only in the message.
                        getTargetSdkListener().onLoginFail("登录失败", -26);

                    }

                    @Override
                    public void onCancel() {
                        LogUtil.log("qk-onCancel");
                        getTargetSdkListener().onLoginFail("登录取消", -26);

                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        LogUtil.log("---------注销成功----------");
                        Log.e("----setLogoutNotifier", "setLogoutNotifier");
                        getTargetSdkListener().onLogoutSuccess();
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        LogUtil.log("--------- 注销失败 ----------");
                        getTargetSdkListener().onLogoutFail("注销失败", -1);
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // A null userInfo is ignored. Otherwise the old account is reported as
                        // logged out first, then quickId and uid are overwritten and the new
                        // account goes through the same checkToken call as a fresh login.
                        if (userInfo != null) {
                            LogUtil.log("------setSwitchAccountNotifier------");
                            LogUtil.log("--------------- target sdk loguot success ---------------");
                            getTargetSdkListener().onLogoutSuccess();
                            quickId = Extend.getInstance().getChannelType();
                            uid = userInfo.getUID();
                            checkToken(uid, quickId + "", userInfo.getToken());
                        }
                    }

                    // Failed and cancelled switches are ignored, with no listener call.
                    @Override
                    public void onFailed(String message, String trace) {

                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .setPayNotifier(new PayNotifier() {

                    @Override
                    public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                        // Reports the order id saved by doThirdPay, not the cpOrderID the SDK
                        // passes back.
                        getTargetSdkListener().onPaySuccess(orderId);
                    }

                    @Override
                    public void onFailed(String cpOrderID, String message, String trace) {
                        LogUtil.log("---------支付失败----------");
                        // Failure is -36 and cancel is -35, each with a fixed message.
                        getTargetSdkListener().onPayFail("支付失败", -36);
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
                        LogUtil.log("---------支付取消----------");
                        getTargetSdkListener().onPayFail("支付取消", -35);
                    }
                }).setExitNotifier(new ExitNotifier() {

            @Override
            public void onSuccess() {
                getTargetSdkListener().onExitSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                getTargetSdkListener().onExitFail("取消退出", -37);
            }
        });
    }



    @Override
    public boolean isExitByExitView() {
        // Always true, telling the framework that exit goes through doThirdExit's dialog.
        return true;
    }


    /**
     * This hook and the lifecycle hooks below it log and forward the activity to the Sdk method of
     * the same name; onNewIntent passes only the intent, and sdkDestroy uses mCtx.
     */
    @Override
    public void onResume(Activity context) {
        LogUtil.log("------onResume------");
        Sdk.getInstance().onResume(context);
    }

    @Override
    public void onPause(Activity context) {
        LogUtil.log("------onPause------");
        Sdk.getInstance().onPause(context);
    }

    @Override
    public void sdkDestroy() {
        LogUtil.log("------sdkDestroy------");
        Sdk.getInstance().onDestroy((Activity) mCtx);
    }

    @Override
    public void onRestart(Activity context) {
        LogUtil.log("------onRestart------");
        Sdk.getInstance().onRestart(context);
    }

    @Override
    public void onStart(Activity context) {
        LogUtil.log("------onStart------");
        Sdk.getInstance().onStart(context);
    }

    @Override
    public void onStop(Activity context) {
        LogUtil.log("------onStop------");
        Sdk.getInstance().onStop(context);
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        LogUtil.log("------onActivityResult------");
        Sdk.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        LogUtil.log("------onNewIntent------");
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logs under the AAA tag first, so the throwable is recorded even when no earlier handler
        // exists.
        Log.e("AAA", "uncaughtException ====>>  " + throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * This hook and the other empty overrides through setCurrentContext do nothing here;
     * onRequestPermissionsResult only logs and defers to the superclass.
     */
    @Override
    public void saveChargeData(Boolean flag) {
    }

    @Override
    public void showFloat(Activity activity) {
    }

    @Override
    public void hideFloat(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.log("------onRequestPermissionsResult------");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setCurrentContext(Activity activity) {
    }

    @Override
    public String getSDKVersionName() {
        // Both values come from QuickConstants.
        return QuickConstants.sdk_version;
    }

    @Override
    public String getTargetPlatformId() {
        return QuickConstants.sdk_platform;
    }
}
