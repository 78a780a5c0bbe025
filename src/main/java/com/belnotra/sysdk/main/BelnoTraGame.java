package com.belnotra.sysdk.main;

import android.app.Activity;
import android.content.Context;

import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.callback.VerifyNameCallback;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.utils.ToastUtils;

public class BelnoTraGame {

    /**
     * Every static method delegates here, so replacing this field swaps the whole implementation
     * behind the facade.
     */
    public static IBelnoTraGame sBelnoTraGame = BelnoTraGameImpl.getInstance();

    /**
     * 初始化（需尽快初始化所有资源）
     *
     * @param activity 展示Activity
     */
    public static void init(Activity activity, BelnoTraConfig config, InitCallback initCallback) {
        // Call before any other method: it sets the app id, client key and screen type the later
        // calls read.
        sBelnoTraGame.init(activity, config, initCallback);
    }

    /**
     * 判断用户是否已登录
     *
     * @return true已登录，false未登录
     */
    public static boolean isLogin() {
        return sBelnoTraGame.isLogin();
    }

    /**
     * 登录游戏
     *
     * @param activity 展示Activity
     * @param callback 登录回调，获取token
     */
    public static void login(Activity activity, LoginCallback callback) {
        sBelnoTraGame.login(activity, callback);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        sBelnoTraGame.logout();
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
    public static void onDestroyed(Context context) {
        sBelnoTraGame.onDestroyed(context);
    }

    /**
     * Activity.onRequestPermissionsResult() 生命周期调用
     *
     * @param activity     Activity
     * @param requestCode  请求码
     * @param permissions  请求权限集合
     * @param grantResults 请求结果集合
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sBelnoTraGame.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 支付
     *
     * @param payParams 支付参数
     */
    public static void pay(Activity activity, PayParams payParams, PayCallback callback) {
        sBelnoTraGame.pay(activity, payParams, callback);
    }

    /**
     * 注册退出游戏回调
     *
     * @param callback 退出游戏回调
     */
    public static void registerExitGameCallback(ExitGameCallback callback) {
        sBelnoTraGame.registerExitGameCallback(callback);
    }

    /**
     * 注册切换账号回调（注：只建议在游戏主界面注册）
     *
     * @param callback 切换账号回调
     */
    public static void registerSwitchAccountCallback(SwitchAccountCallback callback) {
        sBelnoTraGame.registerSwitchAccountCallback(callback);
    }

    /**
     * 显示渠道方强制实名时的实名弹窗
     *
     * @param activity 展示Activity
     * @param callback 实名回调，获取实名结果
     */
    public static void showVerifyNameDialog(Activity activity, VerifyNameCallback callback) {
        // Checked here so the implementation, which reads the logged-in user without a null check,
        // is never reached while logged out.
        if (!isLogin()) {
            ToastUtils.showToast(activity, "请先登录");
            return;
        }
        sBelnoTraGame.showVerifyNameDialog(activity, callback);
    }

    /**
     * 提交Role信息至mowan服务端
     *
     * @param activity Activity
     * @param roleInfo 角色信息
     */
    public static void submitRoleInfo(Activity activity, RoleInfo roleInfo) {
        // Login is checked inside the implementation, which shows a toast and drops the submission
        // when logged out.
        sBelnoTraGame.submitRoleInfo(activity, roleInfo);
    }

    /**
     * 弹出退出游戏确认界面
     * 最适合场景：当用户点击了手机物理返回键或游戏主界面点击退出按钮时，弹出退出确认弹框
     */
    public static void exitGame(Activity activity) {
        sBelnoTraGame.exitGame(activity);
    }

}
