/*
 * Callbacks a channel adapter invokes; AllMainRequest's implementation passes each success to the
 * game as 0 and each failure as its code.
 */
package com.obmebex.sdkall.listener;

import com.obmebex.sdkall.entity.CallbackInfo;

/** What a channel adapter reports back to the framework. */
public interface OnThirdSdkListener {
    void onInitSuccess();

    void onLoginSuccess(CallbackInfo callbackInfo);

    void onLoginFail(String msg, int code);

    void onLogoutSuccess();

    void onLogoutFail(String msg, int code);

    void onPaySuccess(String orderId);

    void onPayFail(String msg, int code);

    void onExitSuccess();

    void onExitFail(String msg, int code);
}
