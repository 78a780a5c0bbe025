/*
 * Base for one channel adapter. Subclasses implement the doThird hooks and lifecycle methods and
 * report outcomes through the single targetListener, which forwards each outcome to the game's
 * SDKListener with 0 meaning success. Server work, the token check and order creation, goes
 * through post: it sends a form on a new thread and hands back the parsed answer, or null on any
 * failure, on the main looper. init must run before any callback, because every targetListener
 * method dereferences sdkListener. checkTokenByServer stores lastCheck for onLoginSuccess, and
 * sdkRoleInfo stores roleInfos for pay's server_id.
 */
package com.obmebex.sdkall.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obmebex.sdkall.constants.Constants;
import com.obmebex.sdkall.entity.Args;
import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.ChargeResult;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.listener.OnThirdSdkListener;
import com.obmebex.sdkall.listener.SDKListener;
import com.obmebex.sdkall.response.LoginResponse;
import com.obmebex.sdkall.response.Response;
import com.obmebex.sdkall.utils.LogUtil;
import com.obmebex.sdkall.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The aggregate SDK's side of a channel: it talks to the aggregate server (manifest meta-data
 * domain_host) and turns the channel adapter's results into the game's SDKListener calls.
 */
public abstract class AllMainRequest {
    /** Request id of the token check in loadData / loadEmptyData. */
    public static final int WHAT_CHECK_TOKEN = 1;
    /** Code of an order the server created. */
    public static final int ORDER_CREATED = 0;

    protected Context mCtx;
    private SDKListener sdkListener;
    /**
     * The last non-null token-check answer, kept whatever its code. onLoginSuccess copies its
     * code, message, timestamp and sign, so a login success needs a prior check whose answer held
     * data, or it throws NullPointerException.
     */
    private LoginResponse lastCheck;
    private RoleInfos roleInfos;
    /**
     * Set by checkTokenByServer and cleared only by hideDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so Answer callbacks, and the listeners behind them, run on the UI
     * thread whatever thread post ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One shared instance. Adapters get it through init, getTargetSdkListener and the doThird
     * calls, and this class also calls it for order failures and for an exit without an exit view.
     */
    private final OnThirdSdkListener targetListener = new OnThirdSdkListener() {
        @Override
        public void onInitSuccess() {
            sdkListener.onInit(0);
        }

        @Override
        public void onLoginSuccess(CallbackInfo callbackInfo) {
            callbackInfo.statusCode = lastCheck.getCode();
            callbackInfo.desc = lastCheck.getMessage();
            callbackInfo.timestamp = lastCheck.getData().getTimestamp();
            callbackInfo.sign = lastCheck.getData().getSign();
            // The platform id must be a plain integer string, or Integer.parseInt throws
            // NumberFormatException before the game hears of the login.
            callbackInfo.platformId = Integer.parseInt(getTargetPlatformId());
            sdkListener.onLogin(callbackInfo, 0);
        }

        @Override
        public void onLoginFail(String msg, int code) {
            sdkListener.onLogin(msg, code);
        }

        @Override
        public void onLogoutSuccess() {
            sdkListener.onLogout(0);
        }

        @Override
        public void onLogoutFail(String msg, int code) {
            // Only the code reaches the game, because SDKListener's logout, pay and exit calls
            // take no message; msg is dropped here and in the two failure methods below.
            sdkListener.onLogout(code);
        }

        @Override
        public void onPaySuccess(String orderId) {
            sdkListener.onPay(0);
        }

        @Override
        public void onPayFail(String msg, int code) {
            sdkListener.onPay(code);
        }

        @Override
        public void onExitSuccess() {
            sdkListener.onExit(0);
        }

        @Override
        public void onExitFail(String msg, int code) {
            sdkListener.onExit(code);
        }
    };

    public AllMainRequest(Context context) {
        mCtx = context;
    }

    public void init(SDKListener listener) {
        // Stored before doThirdInit, so an adapter that reports success synchronously already
        // finds a listener.
        sdkListener = listener;
        doThirdInit(targetListener);
    }

    public OnThirdSdkListener getTargetSdkListener() {
        return targetListener;
    }

    /** Asks the server whether the channel's login is valid; the answer goes to loadData. */
    protected void checkTokenByServer(Args args) {
        // Indeterminate and not cancelable, so the user cannot dismiss it; it stays until
        // hideDialog is called.
        progressDialog = ProgressDialog.show(mCtx, null, "...", true, false);
        Map<String, String> params = gameParams();
        params.put("args", args.args);
        post("checkToken", params, LoginResponse.class, new Answer<LoginResponse>() {
            @Override
            public void onAnswer(LoginResponse response) {
                // Null stands for any transport, status or parse failure inside post; it becomes a
                // Response with code -1 and the default error text.
                if (response == null) {
                    loadEmptyData(WHAT_CHECK_TOKEN, new Response(-1, errorText()));
                } else {
                    // Stored before loadData, so a subclass that calls onLoginSuccess from
                    // loadData reads this answer.
                    lastCheck = response;
                    loadData(WHAT_CHECK_TOKEN, response);
                }
            }
        });
    }

    public void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Creates the order on the server, then hands it to the channel's payment. */
    public void pay(final QYPayInfo payInfo) {
        Map<String, String> params = gameParams();
        params.put("cp_order_id", payInfo.getCpOrderId());
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        // Taken from the last sdkRoleInfo call. With none it is null, and post then leaves
        // server_id out of the form.
        params.put("server_id", roleInfos == null ? null : roleInfos.getServerId());
        params.put("product_id", payInfo.getProductId());
        params.put("product_name", payInfo.getProductName());
        params.put("money", String.valueOf(payInfo.getMoney()));
        params.put("rate", String.valueOf(payInfo.getRate()));
        params.put("game_gold", payInfo.getGameGold());
        params.put("notice_url", payInfo.getNoticeUrl());
        params.put("pay_type", String.valueOf(payInfo.getPayType()));
        params.put("more_charge", String.valueOf(payInfo.getMoreCharge()));
        params.put("callback_str", payInfo.getCallBackStr());
        params.put("ex_str", payInfo.getExStr());
        post("createOrder", params, OrderResponse.class, new Answer<OrderResponse>() {
            @Override
            public void onAnswer(OrderResponse response) {
                if (response == null) {
                    targetListener.onPayFail(errorText(), -1);
                } else if (response.getCode() != ORDER_CREATED) {
                    targetListener.onPayFail(response.getMessage(), response.getCode());
                } else {
                    doThirdPay(payInfo, response.data, targetListener);
                }
            }
        });
    }

    /** Exit through the channel's exit view when it has one, else at once. */
    public void exit() {
        if (isExitByExitView()) {
            doThirdExit(targetListener);
        } else {
            targetListener.onExitSuccess();
        }
    }

    public void sdkRoleInfo(RoleInfos roleInfo) {
        // Keeps the reference, so pay reads whatever serverId the object holds at pay time.
        roleInfos = roleInfo;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private Map<String, String> gameParams() {
        // A new LinkedHashMap on each call, so callers can add keys freely and the form keeps
        // insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", Utils.getMetaData(mCtx, "qy_game_id"));
        params.put("channel", Constants.channel);
        params.put("platform_id", getTargetPlatformId());
        return params;
    }

    private String errorText() {
        // The resource is looked up by name at run time. If the package has no such string,
        // getIdentifier returns 0 and getString throws Resources.NotFoundException.
        return mCtx.getString(mCtx.getResources().getIdentifier("pgame_sdk_error_default", "string", mCtx.getPackageName()));
    }

    /** Posts the form to the server off the main thread; the parsed answer, or null, arrives on the main thread. */
    private <T extends Response> void post(final String path, final Map<String, String> params, final Class<T> type, final Answer<T> answer) {
        // One new thread per request with no queue, so two requests can answer in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                T response = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Null values are skipped rather than sent empty; for example, game_id=7,
                        // server_id=null, money=6 encodes as game_id=7&money=6. Keys go unencoded,
                        // and values are URL-encoded as UTF-8.
                        if (e.getValue() == null) continue;
                        if (form.length() > 0) form.append('&');
                        form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    // The path is appended as is. A missing domain_host gives "null" + path, which
                    // throws MalformedURLException, an IOException, and so produces a null answer.
                    HttpURLConnection conn = (HttpURLConnection) new URL(Utils.getMetaData(mCtx, "domain_host") + path).openConnection();
                    conn.setRequestMethod("POST");
                    // 5 s to connect and 10 s per read; a timeout is an IOException, so the answer
                    // is null.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    // Any status other than 200 leaves the answer null and the body unread.
                    if (conn.getResponseCode() == 200) {
                        try (InputStream in = conn.getInputStream()) {
                            ByteArrayOutputStream body = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                            // Gson returns null for an empty body, and malformed JSON throws a
                            // JsonParseException subclass, which is caught below.
                            response = new Gson().fromJson(body.toString("UTF-8"), type);
                        }
                    }
                } catch (IOException | JsonParseException e) {
                    LogUtil.log(path + " failed: " + e);
                }
                final T result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result);
                    }
                });
            }
        }).start();
    }

    private interface Answer<T> {
        void onAnswer(T response);
    }

    /**
     * Gson fills data reflectively from the JSON "data" member; the outer class reads the private
     * field directly.
     */
    private static class OrderResponse extends Response {
        private ChargeResult data;
    }

    public abstract void doThirdInit(OnThirdSdkListener listener);

    public abstract void doThirdLogin(OnThirdSdkListener listener);

    public abstract void loadEmptyData(int what, Response response);

    /**
     * Receives every non-null token-check answer, whatever its code, after lastCheck has been set.
     */
    public abstract void loadData(int what, Response response);

    public abstract void doThirdLogout(OnThirdSdkListener listener);

    /**
     * Called only after the server created the order; chargeResult is that answer's data.
     */
    public abstract void doThirdPay(QYPayInfo payInfo, ChargeResult chargeResult, OnThirdSdkListener listener);

    public abstract void doThirdExit(OnThirdSdkListener listener);

    public abstract void sdkSwitchUser();

    /**
     * True sends exit through doThirdExit; false reports exit success at once.
     */
    public abstract boolean isExitByExitView();

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void sdkDestroy();

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void saveChargeData(Boolean flag);

    public abstract void showFloat(Activity activity);

    public abstract void hideFloat(Activity activity);

    public abstract void setCurrentContext(Activity activity);

    public abstract String getSDKVersionName();

    /**
     * Used both as the platform_id form value and, parsed as an int, as the login callback's
     * platformId.
     */
    public abstract String getTargetPlatformId();
}
