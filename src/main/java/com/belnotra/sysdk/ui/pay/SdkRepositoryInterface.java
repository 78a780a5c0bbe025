/*
 * Bridges a pay web page to the SDK with the same getters, flags, account calls and cookie calls
 * as PlatcoinPayInterface, plus the calls that end a payment. Java code fills the shared instance
 * through init and the setters, and page script reads those volatile fields. When paying ends, the
 * page calls closePay, onPaySucceed or onPayFail, which pass the outcome to the PayCallback held
 * by CallbackManager, and closePay also closes the pay screen. isPayCenterUrl is the host test
 * both classes use before handing out the account or cookies. The account methods apply it to
 * pageUrl, and the cookie methods apply it to the url they are given.
 */
package com.belnotra.sysdk.ui.pay;

import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.belnotra.sysdk.callback.CallbackManager;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.InitEntity;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.SmallUserInfoEntity;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.manager.ActivityManager;
import com.belnotra.sysdk.utils.DeviceConstant;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkRepositoryInterface {
    public static volatile SdkRepositoryInterface instance;
    /**
     * Double-checked locking over a volatile field, so at most one instance is built even when
     * threads race on the first call.
     */
    public static SdkRepositoryInterface getInstance(){
        if (instance == null){
            synchronized (SdkRepositoryInterface.class){
                if (instance == null){
                    instance = new SdkRepositoryInterface();
                }
            }
        }
        return instance;
    }
    public volatile PayParams payParams = null;
    /**
     * These are read from the WebView's bridge thread and written from SDK code, which is why each
     * one is volatile.
     */
    public volatile boolean platformMoneyEnabled = true;//平台币是否可用
    public volatile boolean displayAd = false;//广告是否显示
    public volatile boolean registerEnabled = true;//是否可以注册
    public volatile boolean nameAuthEnabled = true;
    public volatile boolean bindMobileEnabled = true;
    public volatile boolean hasNewActivity = false;
    public volatile boolean forceRealName = false;//是否强制实名认证
    public volatile String discount;//当前折扣
    public volatile String adLinkUrl;//广告链接
    public volatile String adImageUrl;//广告图片
    public volatile String channel;//渠道
    public volatile String machineCode="0000_0000_0000_0000";//机器码
    public volatile String lastActivityId="";//最新活动id
    public volatile String pageUrl="";//支付页当前地址，由加载页面的WebViewClient写入

    /** Whether url is on the pay center's host: the platform's own pages, the only ones given the account or cookies. */
    public static boolean isPayCenterUrl(String url) {
        // Compares hosts only, so any path, query, scheme or port on the pay center's host passes,
        // while a subdomain or any other host fails. A null url, or one with no host such as a
        // bare path, gives false.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equals(Uri.parse(SdkConstants.PAY_CENTER_URL).getHost());
    }
    /**
     * Flags are on only when the int equals 1. Activity info that is null clears hasNewActivity
     * and keeps lastActivityId, and otherwise only lastActivityId changes.
     */
    public void init(InitEntity initEntity){
        this.discount = initEntity.getDiscount();
        this.platformMoneyEnabled = initEntity.getPlatform_money_enabled() == 1;
        this.adLinkUrl = initEntity.getAd_url();
        this.adImageUrl = initEntity.getAd_pic();
        this.displayAd = (initEntity.getIsdisplay_ad()==1);
        this.registerEnabled = (initEntity.getRegister_enabled()==1);
        this.nameAuthEnabled = (initEntity.getName_auth_enabled()==1);
        this.bindMobileEnabled = (initEntity.getBind_mobile_enabled()==1);
        this.box_url = initEntity.getBox_url();
        this.rebate = initEntity.getRebate();
        this.forceRealName = initEntity.isRealName();
        if (initEntity.getActivity_info() == null){
            hasNewActivity = false;
        }else{
            lastActivityId = initEntity.getActivity_info().getId();
        }
    }
    @JavascriptInterface
    public String getVersionName(){//版本名称
        return "5.0";
    }
    @JavascriptInterface
    public String getAccount(){//用户账号
        // Empty unless the last recorded page is on the pay center host and storage may be read.
        String temp="";
        // Only the platform's own pay pages get the account, not a page the web view went on to.
        if (isPayCenterUrl(pageUrl) && PermissionUtils.hasReadStoragePermission(ContextProvider.context)) {
            UserInfoDao userInfoDao = new UserInfoDao(ContextProvider.context);
            // Password comes from the local user row for the signed-in uid, while account and
            // mobile come from UserHelper.
            UserInfoDaoEntity user = userInfoDao.queryByUserId(UserHelper.getUserInfo().getUid());
            JSONObject jsonObject = new JSONObject();
            // Separate try blocks mean one failed put does not stop the keys after it.
            try {
                jsonObject.put("account", UserHelper.getUserInfo().getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("mobile", UserHelper.getUserInfo().getMobile());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("password", user.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Closed after the row is read and before the JSON string is made.
            userInfoDao.closeDataBase();
            temp = jsonObject.toString();
        }
        return temp;
    }
    @JavascriptInterface
    public String getAccount(String params){//用户账号
        String temp="";
        // Only the platform's own pay pages get the account, not a page the web view went on to.
        if (isPayCenterUrl(pageUrl) && PermissionUtils.hasReadStoragePermission(ContextProvider.context)) {
            UserInfoDao userInfoDao = new UserInfoDao(ContextProvider.context);
            UserInfoDaoEntity user = userInfoDao.queryByUserId(UserHelper.getUserInfo().getUid());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", UserHelper.getUserInfo().getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("mobile", UserHelper.getUserInfo().getMobile());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("password", user.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userInfoDao.closeDataBase();
            temp = jsonObject.toString();
        }
        return temp;
    }
    @JavascriptInterface
    public String getCUid(){//应用用户id
        SmallUserInfoEntity smallUserInfoEntity = UserHelper.getSmallUserInfo();
        // An empty string replaces a missing small user info entry.
        return smallUserInfoEntity!=null ? smallUserInfoEntity.getApp_uid() : "";
    }
    @JavascriptInterface
    public String getUid(){//通行证id
        SmallUserInfoEntity smallUserInfoEntity = UserHelper.getSmallUserInfo();
        return smallUserInfoEntity!=null ? smallUserInfoEntity.getUid() : "";
    }
    @JavascriptInterface
    public String getAppKey(){//客户端key
        return SdkConstants.CLIENT_KEY;
    }
    @JavascriptInterface
    public String getAppId(){//appid
        return SdkConstants.APP_ID;
    }
    @JavascriptInterface
    public String getDiscount(){//折扣
        return discount;
    }
    @JavascriptInterface
    public String getSystem(){//系统类型
        return "1";
    }
    @JavascriptInterface
    public String getAdLinkUrl(){//广告链接
        return adLinkUrl;
    }
    @JavascriptInterface
    public String getAdImageUrl(){//广告图片
        return adImageUrl;
    }
    @JavascriptInterface
    public String getAndroidId(){//设备机器码
        return DeviceConstant.getMachineCode();
    }
    @JavascriptInterface
    public String getMaker(){//设备手机制造商
        return DeviceConstant.getMAKER();
    }
    @JavascriptInterface
    public String getMobileModel(){//设备型号
        return DeviceConstant.getMODEL();
    }
    @JavascriptInterface
    public String getPayParams(){//充值信息参数
        Logger.d(payParams==null ? "" : payParams.toJson());
        // Runs toJson a second time for the return, and returns an empty string when no params are
        // set.
        return payParams==null ? "" : payParams.toJson();
    }
    @JavascriptInterface
    public boolean isPlatformMoneyEnabled(){
        return platformMoneyEnabled;
    }
    @JavascriptInterface
    public boolean isDisplayAd(){
        return displayAd;
    }
    @JavascriptInterface
    public String getChannel(){
        return channel;
    }
    @JavascriptInterface
    public String getMachineCode(){//机器码
        return machineCode;
    }
    @JavascriptInterface
    public boolean isRegisterEnabled(){
        return registerEnabled;
    }
    @JavascriptInterface
    public boolean isNameAuthEnabled(){
        return nameAuthEnabled;
    }
    @JavascriptInterface
    public boolean isBindMobileEnabled(){
        return bindMobileEnabled;
    }
    @JavascriptInterface
    public void closePay(boolean status,String result){
        Logger.d("closePay");
        // PAY_MODE_H5 decides which of the two pay activities is showing, and so which one is
        // finished.
        if(Config.PAY_MODE_H5){
            ActivityManager.finishActivity(PayCenterActivity.class.getName());
        }else {
            ActivityManager.finishActivity(PayDialogActivity.class.getName());
        }

        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        // With no callback registered, the screen still closes but no outcome is reported.
        if (payCallback != null){
            if (status) {
                payCallback.onPaySuccess();
            } else {
                payCallback.onPayFail("closePay");
            }
        }
    }

    @JavascriptInterface
    public void onPaySucceed(){
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        if (payCallback != null){
            payCallback.onPaySuccess();
        }
    }
    @JavascriptInterface
    public void onPayFail(String desc){
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        if (payCallback != null){
            payCallback.onPayFail(desc);
        }
    }

    /**
     * Has to run before the page calls getPayParams, or the page gets an empty string.
     */
    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }
    public void setDiscount(String discount) {
        this.discount = discount;
    }
    public void setChannel(String channel){
        this.channel = channel;
    }
    public void setMachineCode(String machineCode){
        this.machineCode = machineCode;
    }
    public String getLastActivityId() {
        return lastActivityId;
    }
    public void setLastActivityId(String lastActivityId) {
        this.lastActivityId = lastActivityId;
    }
    public boolean hasNewActivity() {
        // init only ever clears this, so it is true only after setHasNewActivity(true).
        return hasNewActivity;
    }
    public void setHasNewActivity(boolean hasNewActivity){
        this.hasNewActivity = hasNewActivity;
    }
    public boolean isForceRealName(){
        return this.forceRealName;
    }

    // 应用返利
    public volatile int rebate;
    public boolean isToAppRebate(){
        // Any rebate other than exactly 1 reads as off.
        return rebate == 1;
    }
    
    public String getBox_url() {
        return box_url;
    }

    public volatile String box_url;
    /**设置浏览器cookie */
    @JavascriptInterface
    public void setCookies(String url,String cookies){
        // Cookies are set only for urls on the pay center host, and any other url returns at once.
        if (!isPayCenterUrl(url)) {
            return;
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Acceptance is switched on before the write so the store keeps the cookie.
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookies);
            // flush came in at API level 21, hence the SDK_INT > 20 test. It persists the store
            // right away.
            if(Build.VERSION.SDK_INT>20){
                cookieManager.flush();
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the page's call returns normally.
            e.printStackTrace();
        }

    }

    /**清除浏览器cookie */
    @JavascriptInterface
    public void removeCookies(){
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Removes every cookie in the app's store, for all hosts, not just the pay center's.
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**获取浏览器 cookies*/
    @JavascriptInterface
    public String getCookies(String url){
        String result = "";
        // Other hosts get the empty string without the store being read.
        if (!isPayCenterUrl(url)) {
            return result;
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Can be null when the url has no cookies stored.
            result = cookieManager.getCookie(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
