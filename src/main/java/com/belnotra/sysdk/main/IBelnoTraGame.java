/*
 * Contract of the SDK facade. It covers init, runtime-permission handling, login state, login and
 * logout, payment, the verify-name dialog, role reporting, exit and teardown. Init, login, pay and
 * verify-name return their results through the callback passed with each call. Exit and
 * switch-account events instead go to listeners registered beforehand. Role reporting takes no
 * callback at all.
 */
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

public interface IBelnoTraGame {
    void init(Activity activity, BelnoTraConfig config, InitCallback initCallback);

    void initPermission(Activity activity);

    boolean isLogin();

    void login(Activity activity, LoginCallback callback);

    void logout();

    void exitGame(Activity activity);

    void onDestroyed(Context context);

    /**
     * Takes the same arguments as Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void pay(Activity activity, PayParams payParams, PayCallback callback);

    void registerExitGameCallback(ExitGameCallback callback);

    void registerSwitchAccountCallback(SwitchAccountCallback callback);

    void showVerifyNameDialog(Activity activity, VerifyNameCallback callback);

    void submitRoleInfo(Activity activity, RoleInfo roleInfo);
}
