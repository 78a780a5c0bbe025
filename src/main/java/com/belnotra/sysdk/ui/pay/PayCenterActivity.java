/*
 * Shows a web payment page in a WebView inside a frame sized to a fixed share of the screen.
 * onCreate sets orientation and window flags, reads the PayParams extra, and builds the WebView,
 * whose URL carries account ids and the encoded pay params. It also builds an error panel and
 * keeps a loading dialog up until progress reaches 100. CustomerWebClient switches the frame
 * between the WebView and the error panel through the shared isError flag. It also records an
 * order parameter from links and hands non-http links to other apps. After a "weixin" link,
 * onResume queries that order's status and reloads the page.
 */
package com.belnotra.sysdk.ui.pay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnotra.sysdk.callback.CallbackManager;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.WXPayQueryEntity;
import com.belnotra.sysdk.http.Network;
import com.belnotra.sysdk.http.RetrofitClient;
import com.belnotra.sysdk.manager.ActivityManager;
import com.belnotra.sysdk.utils.AppUtils;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.MD5Util;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ScreenUtils;
import com.belnotra.sysdk.utils.ToastUtils;
import com.belnotra.sysdk.widget.LoadingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PayCenterActivity extends Activity {

    public RelativeLayout errorView;
    public LoadingDialog loadingDialog;
    public FrameLayout frameLayout;
    /**
     * Set by the error callbacks, cleared at each page start, and read in onPageFinished to choose
     * the view to show.
     */
    public boolean isError = false;
    public int dp10;
    /**
     * Given to the error message view so the retry button can be placed below it with
     * RelativeLayout.BELOW.
     */
    public int contentId = 10003;
    /**
     * Eight values, an x and a y radius for each of the four corners, as
     * GradientDrawable.setCornerRadii expects.
     */
    public float[] retryCornerRadii = new float[]{10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f};
    /**
     * Holds the base address until initUrl replaces it with the full query URL. Retry and the
     * resume reload both use that full form.
     */
    public String url = SdkConstants.PAY_CENTER_URL;
    /**
     * The order id taken from the last http(s) link whose text contains "order"; onResume only
     * queries when it is non-empty.
     */
    public String order;
    public View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retry reloads the full pay URL. onPageStarted clears the error flag and
            // onPageFinished puts the WebView back.
            webView.loadUrl(url);
        }
    };
    public WebView webView;
    public WebSettings settings;
    public Handler mHandler = new Handler();
    /**
     * Set when a "weixin" link is opened, and cleared only by a link that is neither http(s) nor
     * "weixin". While it stays set, every resume repeats the query and the reload.
     */
    public boolean is_wx = false;
    public PayParams payParams;


    @Override
    public void onBackPressed() {
        // super finishes the activity, and then any registered pay callback is told the payment
        // failed with "cancel pay".
        super.onBackPressed();
        PayCallback callback = CallbackManager.getInstance().payCallback;
        if (callback != null) {
            callback.onPayFail("cancel pay");
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("PayCenterActivity", "onCreate");
        //设置屏幕方向
        if (SdkConstants.SCREEN_TYPE == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 没有title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        //取出支付参数
        payParams = (PayParams) getIntent().getSerializableExtra("key_pay_params");
        ActivityManager.addActivity(this);
        dp10 = ScreenUtils.dp2px(this, 10f);
        setContentView(ResourceUtils.getLayoutId(this, "mw_activity_pay_center"));

        webView = findViewById(ResourceUtils.getViewId(this,"mw_webView"));
        frameLayout = findViewById(ResourceUtils.getViewId(this,"mw_fl_content"));
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // Landscape uses 87% of the screen height and a width of 1.48 times that height. A 1080 px
        // tall screen gives 939 px by 1389 px. Portrait uses 92% of the width and a height of 1.24
        // times that, so 1080 px wide gives 993 by 1231.
        if (SdkConstants.SCREEN_TYPE == 1) {//横屏
            layoutParams.height = (int) (ScreenUtils.getScreenHeight(this) * 0.87f);
            layoutParams.width = (int) (layoutParams.height * 1.48f);
        } else {
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(this) * 0.92f);
            layoutParams.height = (int) (layoutParams.width * 1.24f);
        }
        frameLayout.setLayoutParams(layoutParams);
        // initWebView starts the page load, and the loading dialog then covers the frame until
        // progress reaches 100.
        initWebView();
        initErrorView();
        showLoadingDialog();
    }


    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Rebuilt from scratch by every error callback, and errorView then points at the new panel
     * that showWebError attaches. It first dismisses the loading dialog so the error isn't hidden
     * behind it.
     */
    private void initErrorView() {
        dismissLoadingDialog();
        errorView = new RelativeLayout(this);
        errorView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        errorView.setLayoutParams(params);
        TextView contentTextView = new TextView(this);
        contentTextView.setId(contentId);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentTextView.setTextColor(Color.BLACK);
        contentTextView.setText("页面加载错误,请重试...");
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentTextView.setLayoutParams(contentLayoutParams);
        errorView.addView(contentTextView);

        TextView retryTextView = new TextView(this);
        retryTextView.setText("重试");
        retryTextView.setTextColor(Color.WHITE);
        retryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(retryCornerRadii);
        gradientDrawable.setColor(Color.BLUE);
        // Only API 17 and up get the rounded blue background; older versions get a plain blue
        // fill.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            retryTextView.setBackground(gradientDrawable);
        } else {
            retryTextView.setBackgroundColor(Color.BLUE);
        }
        // Horizontal padding is twice dp10 and vertical padding a third of it. At 30 px per 10 dp
        // that is 60 px and 10 px.
        retryTextView.setPadding(dp10 * 2, dp10 / 3, dp10 * 2, dp10 / 3);
        RelativeLayout.LayoutParams retryLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        retryLayoutParams.topMargin = dp10;
        retryLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        retryLayoutParams.addRule(RelativeLayout.BELOW, contentId);
        retryTextView.setLayoutParams(retryLayoutParams);
        errorView.addView(retryTextView);
        retryTextView.setOnClickListener(retryClickListener);
    }

    private void initUrl(SdkRepositoryInterface sdkRepository) {
        // Appends uid, cuid, appId and appKey from the bridge object, plus the pay params as
        // URL-encoded JSON, to the current url. It is called once, from initWebView.
        url = new StringBuilder(url).append("?").append("uid=").append(sdkRepository.getUid()).append("&cuid=").append(sdkRepository.getCUid()).append("&appId=").append(sdkRepository.getAppId()).append("&appKey=").append(sdkRepository.getAppKey()).append("&payParams=").append(Uri.encode(payParams.toJson())).toString();
        // 只记录不含参数的地址，避免appKey进入日志
        Log.d("PayCenterUrl", "url is " + url.substring(0, url.indexOf("?")));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Cache and history are cleared, and the cache mode below is LOAD_NO_CACHE, so each
        // opening fetches the page fresh.
        webView.clearCache(true);
        webView.clearHistory();
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // 缩小内容以适应屏幕
        settings.setLoadWithOverviewMode(true);
        // 自适应屏幕大小
        settings.setUseWideViewPort(true);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        webView.setDrawingCacheEnabled(false);
        // 开启本地DOM存储
        settings.setDomStorageEnabled(true);
        // 开启数据库存储
        settings.setDatabaseEnabled(true);
        // 启用appcache,存储HTML5 APP
        settings.setAppCacheEnabled(true);
        // 保存密码
        settings.setSavePassword(true);
        // 关闭安全浏览
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }

        settings.setTextZoom(100);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不允许混合内容：https支付页不加载http资源
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        SdkRepositoryInterface netGameJavaScriptInterface = SdkRepositoryInterface.getInstance();
        //给webView设置一个js对象
        webView.addJavascriptInterface(netGameJavaScriptInterface, "Android");
        // 设置WebViewClient类
        webView.setWebViewClient(new CustomerWebClient());
        // 加载完成时关闭加载框
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the load is done, whether or not it succeeded; the error
                // panel is chosen separately in the client callbacks.
                if (newProgress == 100) {
                    dismissLoadingDialog();
                }
            }
        });
        // initUrl has to run before loadUrl because it rewrites url into the full query form.
        initUrl(netGameJavaScriptInterface);
        webView.loadUrl(url);
    }

    private void removeAllViews() {
        // The frame holds only one child at a time, either the WebView or the error panel, so each
        // switch clears it first.
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            // Built once and reused. The back key can cancel it, but a touch outside can't.
            loadingDialog = new LoadingDialog(this, false, true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        loadingDialog.show();
    }

    private void showWebError() {

        // The WebView is detached here but not stopped, so a retry loads in the background until
        // onPageFinished attaches it again.
        removeAllViews();
        frameLayout.addView(errorView);
    }

    private void showWebView() {
        removeAllViews();
        frameLayout.addView(webView);
    }

    public static void start(Activity activity, PayParams payParams) {
        Intent intent = new Intent(activity, PayCenterActivity.class);
        // PayParams goes in as a Serializable extra under the key that onCreate reads back.
        intent.putExtra("key_pay_params", payParams);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        if (is_wx && !TextUtils.isEmpty(order)) {
            // The sign is the lowercase MD5 of "orderID=" + order + client key. The query runs
            // with no dialog, and order status 1 or 2 with a non-empty url loads that url.
            final String sign = MD5Util.md5("orderID=" + order + SdkConstants.CLIENT_KEY).toLowerCase();
            Network.INSTANCE.request(new Function1<Network.Execute<WXPayQueryEntity>, Unit>() {
                @Override
                public Unit invoke(Network.Execute<WXPayQueryEntity> execute) {
                    execute.setShowDialog(false);
                    execute.request(PayCenterActivity.this, RetrofitClient.INSTANCE.getApi().wxPayQuery(SdkConstants.PAY_QUERY_URL, order, sign));
                    execute.onSuccess(new Function1<WXPayQueryEntity, Unit>() {
                        @Override
                        public Unit invoke(WXPayQueryEntity wxPayQueryEntity) {
                            if (wxPayQueryEntity.getOrder_status() == 1 || wxPayQueryEntity.getOrder_status() == 2) {
                                if (!TextUtils.isEmpty(wxPayQueryEntity.getUrl()))
                                    webView.loadUrl(wxPayQueryEntity.getUrl());
                            }
                            return null;
                        }
                    });
                    return null;
                }
            });
        }
        if (is_wx) {
            // Whether or not an order is known, the full pay URL is reloaded 50 ms after each
            // resume while is_wx is set.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            }, 50);
        }
        super.onResume();
    }

    public class CustomerWebClient extends WebViewClient {

        private CustomerWebClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Shows the WebView unless an error callback has fired since this page started.
            if (!isError) {
                showWebView();
            } else if (isError) {
                showWebError();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Stores each starting URL on the shared bridge object. Clearing isError and an
            // attached error panel lets a retry start with an empty frame until it finishes.
            SdkRepositoryInterface.getInstance().pageUrl = url;
            if (isError) {
                removeAllViews();
            }
            isError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any error reported through this overload marks the page failed and rebuilds the
            // panel that onPageFinished will attach.
            isError = true;
            initErrorView();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed image or script leaves the page itself working.
            if (!request.isForMainFrame()) {
                return;
            }
            isError = true;
            initErrorView();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load and is handled like a failed page.
            handler.cancel();
            isError = true;
            initErrorView();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

            String url = String.valueOf(request.getUrl());
            Logger.i("shouldOverrideUrlLoading", url);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (url.contains("order")) {
                    order = Uri.parse(url).getQueryParameter("order");
                }
                webView.loadUrl(url);
            } else if (url.contains("weixin")) {
                // is_wx is set before launching, so the check in onResume runs when the user
                // returns. If AppUtils reports no app, a toast is shown and the pay page is
                // reloaded.
                is_wx = true;
                if (AppUtils.isWeixinAvailable(PayCenterActivity.this)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(PayCenterActivity.this, "请安装最新版微信");
                    PayCenterActivity.this.webView.loadUrl(PayCenterActivity.this.url);
                }

            } else {
                // Other schemes go to whatever app handles ACTION_VIEW. If none does,
                // startActivity throws, and the catch shows a toast.
                is_wx = false;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(PayCenterActivity.this, "请安装相应的支付应用");
                }
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The String overload routes links the same way, except that the "weixin" branch
            // launches without checking availability first.
            Logger.i("shouldOverrideUrlLoading", url);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (url.contains("order")) {
                    order = Uri.parse(url).getQueryParameter("order");
                }
                webView.loadUrl(url);
            } else if (url.contains("weixin")) {
                is_wx = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                is_wx = false;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(PayCenterActivity.this, "请安装相应的支付应用");
                }
            }
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from ActivityManager, which onCreate added it to.
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }
}
