/*
 * A single eager instance forwards the game's calls to the channel request that init obtains from
 * RequestInstance. Until init runs, the request is null and every other method does nothing. login
 * and logout pass the request's own target listener. The lifecycle and result methods forward the
 * host activity's callbacks, so the game calls them from its activity.
 */
package com.obmebex.sdkall;

import android.app.Activity;
import android.content.Intent;

import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.obmebex.sdkall.frame.AllMainRequest;
import com.obmebex.sdkall.listener.SDKListener;
import com.obmebex.sdkall.sdk.activity.RequestInstance;

/**
 * The game's entry to the aggregate SDK: routes each call to the channel's request, which exists
 * from init on; before init the calls do nothing.
 */
public class QYManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final QYManager instance = new QYManager();
    /**
     * A second init replaces the request and calls init on the new one.
     */
    private AllMainRequest request;

    public static QYManager getInstance() {
        return instance;
    }

    public void init(SdkInitInfo info, SDKListener listener) {
        request = RequestInstance.getInstance().getRequest(info.getmCtx());
        // The request is stored before its init runs, so the forwarding methods can reach it from
        // then on.
        request.init(listener);
    }

    public void login() {
        // Uses the request's target listener, not the listener passed to init.
        if (request != null) request.doThirdLogin(request.getTargetSdkListener());
    }

    public void sdkRoleInfo(RoleInfos roleInfo) {
        if (request != null) request.sdkRoleInfo(roleInfo);
    }

    public void pay(QYPayInfo payInfo) {
        if (request != null) request.pay(payInfo);
    }

    public void logout() {
        if (request != null) request.doThirdLogout(request.getTargetSdkListener());
    }

    public void sdkSwitchUser() {
        if (request != null) request.sdkSwitchUser();
    }

    public void sdkExit() {
        if (request != null) request.exit();
    }

    public void sdkDestroy() {
        if (request != null) request.sdkDestroy();
    }

    public void onResume(Activity activity) {
        if (request != null) request.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (request != null) request.onPause(activity);
    }

    public void onRestart(Activity activity) {
        if (request != null) request.onRestart(activity);
    }

    public void onStart(Activity activity) {
        if (request != null) request.onStart(activity);
    }

    public void onStop(Activity activity) {
        if (request != null) request.onStop(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Lets the channel request see results of activities it started, with the same codes and
        // data.
        if (request != null) request.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (request != null) request.onNewIntent(activity, intent);
    }
}
