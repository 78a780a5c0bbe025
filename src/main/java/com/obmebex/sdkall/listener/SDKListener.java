package com.obmebex.sdkall.listener;

/** The game's listener: 0 is success, any other code a failure. */
public interface SDKListener {
    void onInit(int result);

    /**
     * data is a CallbackInfo on success and the failure message text otherwise.
     */
    void onLogin(Object data, int code);

    void onPay(int result);

    void onLogout(int result);

    void onExit(int result);
}
