/*
 * Single shared implementation of the game SDK entry points. init must run first: it attaches the
 * global context and asks for storage and phone-state permissions. It then copies the config's app
 * ID, client key and screen type into static SdkConstants fields and initializes preferences and
 * the network init manager. The login, pay, switch-account, exit-game and real-name methods each
 * store their callback in a field of the CallbackManager singleton. Login state is not kept here;
 * it is read from the cached user in UserHelper.
 */
package com.belnotra.sysdk.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belnotra.sysdk.callback.CallbackManager;
import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.callback.VerifyNameCallback;
import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.common.constant.Constant;
import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.MapEntity;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.entity.SmallUsername;
import com.belnotra.sysdk.http.InitManager;
import com.belnotra.sysdk.http.PayUrlManager;
import com.belnotra.sysdk.http.RoleInfoSubmitManager;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.http.callback.PayUrlCallback;
import com.belnotra.sysdk.manager.FloatViewManager;
import com.belnotra.sysdk.ui.login.RealNameDialog;
import com.belnotra.sysdk.ui.pay.PayCenterActivity;
import com.belnotra.sysdk.ui.pay.PayDialogActivity;
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface;
import com.belnotra.sysdk.utils.DialogUtils;
import com.belnotra.sysdk.utils.LogUtils;
import com.belnotra.sysdk.utils.PermissionUtils;
import com.belnotra.sysdk.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BelnoTraGameImpl implements IBelnoTraGame {
    public static BelnoTraGameImpl instance;

    /**
     * Request code sent with the runtime permission request in initPermission;
     * onRequestPermissionsResult below has an empty body, so no result is acted on here.
     */
    private static final int CODE_READ_PHONE_STATE = 1895;
    public static final int CODE_LOGIN_PERMISSION = 1024;

    /**
     * Creates the instance on the first call and returns that same object afterwards; there is no
     * locking around the null check.
     */
    public static BelnoTraGameImpl getInstance() {
        if (instance == null) {
            instance = new BelnoTraGameImpl();
        }
        return instance;
    }

    /**
     * 初始化（需尽快初始化所有资源）
     *
     * @param activity 展示Activity
     */
    @Override
    public void init(Activity activity, BelnoTraConfig config, InitCallback initCallback) {
        Log.i("BelnoTraGame", "魔玩初始化开始");
        // 传入全局context
        ContextProvider.attachContext(activity);

        LogUtils.d("魔玩初始化权限代码执行开始");
        // Runs before the config is read; the permission dialog is asynchronous, so initialization
        // continues without waiting for the user's answer.
        initPermission(activity);
        LogUtils.d("魔玩初始化权限代码执行结束");

        // 设置日志开关
        Config.LOG_ENABLE = config.isLogEnable();
        // 设置参数
        LogUtils.d("魔玩SDK v5.0 初始化参数校验开始");

        // 设置魔玩appid
        if (TextUtils.isEmpty(config.getAppId())) {
            // A missing app ID is only logged; SdkConstants.APP_ID keeps whatever value it held
            // before, and init carries on.
            LogUtils.d("请初始化AppId参数");
        } else {
            SdkConstants.APP_ID = config.getAppId();
            LogUtils.d("已初始化参数appId：" + config.getAppId());
        }
        // 设置clientKey
        if (TextUtils.isEmpty(config.getClientKey())) {
            LogUtils.d("请初始化clientKey参数");
        } else {
            // Only the fact that the key was set is logged, not its value.
            SdkConstants.CLIENT_KEY = config.getClientKey();
            LogUtils.d("已初始化参数clientKey");
        }
        // 设置screenType（1横屏，2竖屏）
        if (config.getScreenType() == 0) {
            LogUtils.d("请初始化screenType参数");
        } else {
            // Zero means unset and leaves SCREEN_TYPE unchanged. Any other value is stored, but
            // only 1 (landscape) and 2 (portrait) produce a log line, so 3 would be saved
            // silently.
            SdkConstants.SCREEN_TYPE = config.getScreenType();
            if (config.getScreenType() == 1) {
                LogUtils.d("已初始化参数screenType：ScreenType.LANDSCAPE");
            } else if (config.getScreenType() == 2) {
                LogUtils.d("已初始化参数screenType：ScreenType.PORTRAIT");
            }
        }
        LogUtils.d("魔玩初始化参数校验结束");

        // Preferences and the network init come last, after the SdkConstants fields above are
        // filled in, so anything InitManager.init reads from them already holds this config's
        // values.
        PreferencesHelper.init(activity);
        InitManager.init(activity, initCallback);
    }

    /**
     * 初始化权限代码
     *
     * @param activity 展示Activity
     */
    @Override
    public void initPermission(Activity activity) {
        // Android 6.0及以上系统，需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 创建需要申请的权限数组
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};

            // 申请集合
            List<String> needRequestPermissionList = new ArrayList<>();
            // Collects the permissions not yet granted. The list only decides whether to ask at
            // all; the request call passes the full three-permission array.
            for (String permission : permissions) {
                // 判断权限
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(permission);
                }
            }
            // 如果权限集合不为空，那么久申请权限
            if (needRequestPermissionList.size() > 0) {
                // 动态申请权限
                ActivityCompat.requestPermissions(activity, permissions, CODE_READ_PHONE_STATE);
            }
        }
    }

    /**
     * 判断用户是否已登录
     *
     * @return true已登录，false未登录
     */
    @Override
    public boolean isLogin() {
        // Logged in means UserHelper returns a cached user; there is no separate flag.
        return UserHelper.getSmallUserInfo() != null;
    }

    /**
     * 登录游戏
     *
     * @param activity 展示Activity
     * @param callback 登录回调，获取token
     */
    @Override
    public void login(Activity activity, LoginCallback callback) {
        // 设置通知回调
        CallbackManager.getInstance().loginCallback = callback;


        // 弹出登录Dialog，用户选择登录或者注册
        if (PermissionUtils.hasReadStoragePermission(activity)) {
            // The callback is stored first, before any dialog is shown. Auto-login is offered only
            // when storage can be read, a last-login record exists in UserInfoDao and
            // Constant.IS_AUTO_LOGIN is on. Without storage permission, the database is not
            // queried and the plain login dialog opens.
            if (new UserInfoDao(activity).getLastLoginUserInfo() != null && Constant.IS_AUTO_LOGIN) {
                DialogUtils.showAutoLoginDialog(activity);
            } else {
                DialogUtils.showLoginDialog(activity);
            }
        } else {
            // 默认跳转登录界面
            DialogUtils.showLoginDialog(activity);
        }
    }

    /**
     * 退出登录
     */
    @Override
    public void logout() {
        // 注销登录
        UserHelper.logout();
        // 注销通知回调
        SwitchAccountCallback callback = CallbackManager.getInstance().switchAccountCallback;
        // 调用回调
        if (callback != null) {
            // Logout is reported to the game through the switch-account callback; if none was
            // registered, the user is still logged out, just without notification.
            callback.onSwitchAccount();
        }
    }

    @Override
    public void exitGame(Activity activity) {
        // Only shows the confirmation dialog; the exit callback is the one stored in
        // CallbackManager by registerExitGameCallback, not passed here.
        DialogUtils.showExitGameDialog(activity);
    }

    /**
     * <p>
     * Activity.onDestroy生命周期调用
     * Service.onDestroy生命周期调用
     * <p>
     * 结束SDK生命周期，隐藏浮标菜单
     *
     * @param context 触发Context
     */
    @Override
    public void onDestroyed(Context context) {
        // Only the floating menu is torn down; callbacks and the cached user stay as they are.
        FloatViewManager.getInstance().onDestroy(context);
    }

    /**
     * Activity.onRequestPermissionsResult() 生命周期调用
     *
     * @param activity     Activity
     * @param requestCode  请求码
     * @param permissions  请求权限集合
     * @param grantResults 请求结果集合
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 支付
     *
     * @param payParams 支付参数
     */
    @Override
    public void pay(final Activity activity, PayParams payParams, PayCallback callback) {
        // payParams must not be null, since toJson is called on it for this log line. In H5 mode
        // the pay center and query URLs are fetched when either is empty and then kept in
        // SdkConstants, so later payments skip the fetch. Outside H5 mode, a native pay dialog
        // activity opens instead. The pay callback is stored in CallbackManager after this
        // branching.
        LogUtils.d("开启支付，参数：" + payParams.toJson());

        // 判断支付是否为H5模式
        if (Config.PAY_MODE_H5) {
            // 支付地址为空时，需要先调用 PayUrlManager.getPayUrl()方法获取支付地址
            if (TextUtils.isEmpty(SdkConstants.PAY_CENTER_URL) || TextUtils.isEmpty(SdkConstants.PAY_QUERY_URL)) {
                PayUrlManager.getPayUrl(activity, new PayUrlCallback() {
                    @Override
                    public void onGetPayUrl(@NotNull MapEntity entity) {
                        // With Config.DEBUG, the returned entity is ignored and fixed test
                        // addresses are stored instead.
                        if (Config.DEBUG) {
                            // 测试地址
                            SdkConstants.PAY_CENTER_URL = "http://sdk.pay-host.example/api/H5sdk/pay2.html";
                            SdkConstants.PAY_QUERY_URL = "http://sdk.pay-host.example/index.php?g=api&m=pay&a=payQuery";
                        } else {
                            // 正式地址
                            SdkConstants.PAY_CENTER_URL = entity.getH5_MOBILE_PAY1();
                            SdkConstants.PAY_QUERY_URL = entity.getPAY_QUERY();
                            // 设置支付参数
                            SdkRepositoryInterface.getInstance().setPayParams(payParams);
                        }
                        // Starts from inside the URL callback, so the pay screen opens only once
                        // the addresses are set.
                        PayCenterActivity.start(activity, payParams);
                    }
                });
            } else {

                // 设置支付参数
                SdkRepositoryInterface.getInstance().setPayParams(payParams);
                // 启动支付H5界面
                PayCenterActivity.start(activity, payParams);
            }
        } else {
            // 启动支付Dialog界面
            PayDialogActivity.Companion.start(activity, payParams);
        }
        // 注册通知回调
        CallbackManager.getInstance().payCallback = callback;
    }

    /**
     * 注册退出游戏回调
     *
     * @param callback 退出游戏回调
     */
    @Override
    public void registerExitGameCallback(ExitGameCallback callback) {
        // 注册通知回调
        CallbackManager.getInstance().exitGameCallback = callback;
    }

    /**
     * 注册切换账号回调（注：只建议在游戏主界面注册）
     *
     * @param callback 切换账号回调
     */
    @Override
    public void registerSwitchAccountCallback(SwitchAccountCallback callback) {
        // 注册通知回调
        CallbackManager.getInstance().switchAccountCallback = callback;
    }

    /**
     * 显示渠道方强制实名时的实名弹窗
     *
     * @param activity 展示Activity
     * @param callback 实名回调，获取实名结果
     */
    @Override
    public void showVerifyNameDialog(Activity activity, VerifyNameCallback callback) {
        // Throws NullPointerException if no user is logged in; the BelnoTraGame facade checks isLogin
        // first. Both name fields come from the same cached user.
        DialogUtils.showRealNameDialog(activity, new SmallUsername(UserHelper.getSmallUserInfo().getApp_uid(), UserHelper.getSmallUserInfo().getUsername()), RealNameDialog.FROM_CP, true);
        // 注册回调
        CallbackManager.getInstance().verifyNameCallback = callback;
    }

    /**
     * 提交Role信息至mowan服务端
     *
     * @param activity 展示Activity
     * @param roleInfo 角色信息
     */
    @Override
    public void submitRoleInfo(Activity activity, RoleInfo roleInfo) {
        // This method checks login itself and shows a short toast instead of submitting;
        // showVerifyNameDialog relies on the BelnoTraGame facade for the same check.
        if (!isLogin()) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        RoleInfoSubmitManager.submitRoleInfo(activity, roleInfo);
    }
}
