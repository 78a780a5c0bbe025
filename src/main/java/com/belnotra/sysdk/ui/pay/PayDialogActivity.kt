/*
 * Shows a payment dialog for the product described by the PayParams extra. The user picks a
 * payment type and at most one voucher, then submits an order. onCreate builds the views and calls
 * payInit; handlePayInit then stores the init result and creates the voucher adapter, so voucher
 * and pay actions depend on it having run. mRealPayMoney, mPlatCoinEnoughToPay and the coupon
 * fields are shared state: voucher screens change them and doPay reads them. Payment pages open in
 * the embedded WebView through loadPayUrl. Each onResume schedules a result query one second
 * later, and every close or back action reports onPayFail("cancel pay").
 */
package com.belnotra.sysdk.ui.pay

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.ActivityManager
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.utils.ToastUtils

/**
 * Every request object built here (DoPayRequest, PayInitRequest, RefreshPlatCoinNumRequest,
 * QueryPayResultRunnable) is given this activity, and the internal members are visible across the
 * module.
 */
class PayDialogActivity : Activity() {
    /**
     * Stays true until the first onResume ends, so the first resume never switches back to the pay
     * content.
     */
    private var mIsFirst = true
    /**
     * Assigned only in handlePayInit. Any read before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mPayInitEntity: PayInitEntity
    /**
     * Starts at PAY_TYPE_WECHAT. Because selectPayType returns early for the current type,
     * selecting wechat before any other type redraws no icons.
     */
    internal var mCurrentPayType = PAY_TYPE_WECHAT
    internal var mOrderId: String? = null
    private var mLoadSuccess = false

    //选中的优惠卷id
    internal var mCouponId: String = "0"

    //代金卷优惠的金额
    internal var mCouponMoney: Int = 0

    //真正要支付的金额
    internal var mRealPayMoney: Float = 0f

    //平台币是否足够支付
    internal var mPlatCoinEnoughToPay: Boolean = false
    /**
     * Created in handlePayInit. Its selectPosition holds the tapped voucher index, or
     * NO_SELECT_VOUCHER_POSITION when none is chosen.
     */
    private lateinit var mVoucherAdapter: VoucherAdapter

    /**
     * The cast is to a non-null type, so a missing or wrong extra makes the first read throw.
     */
    internal val mPayParams by lazy {
        intent?.getSerializableExtra(KEY_PAY_PARAMS) as PayParams
    }
    /**
     * These views are found by resource name only on first access, which must come after
     * setContentView in onCreate.
     */
    private val mIvWechatChecked by lazy { findView<ImageView>("mw_iv_wechat_checked") }
    private val mIvWechatQrChecked by lazy {
        findView<ImageView>(
            "mw_iv_wechat_qr_checked"
        )
    }
    private val mIvAliChecked by lazy { findView<ImageView>("mw_iv_ali_checked") }
    private val mIvAliQrChecked by lazy { findView<ImageView>("mw_iv_ali_qr_checked") }
    private val mIvPlatCoinChecked by lazy {
        findView<ImageView>(
            "mw_iv_plat_coin_checked"
        )
    }
    internal val mTvState by lazy { findView<TextView>("mw_tv_state") }
    internal val mTvPlatCoinNum by lazy { findView<TextView>("mw_tv_plat_coin_num") }
    private val mTvNeedPayAmount by lazy { findView<TextView>("mw_tv_need_pay_amount") }
    private val mTvVoucherNum by lazy { findView<TextView>("mw_tv_voucher_num") }
    private val mLlPayContent by lazy { findView<LinearLayout>("mw_ll_pay_content") }
    private val mWebView by lazy { findView<WebView>("mw_webView") }
    private val mLlWebContent by lazy { findView<LinearLayout>("mw_fl_webview_content") }
    private val mLlPlatCoin by lazy { findView<LinearLayout>("mw_ll_plat_coin") }
    private val mLlWechat by lazy { findView<LinearLayout>("mw_ll_wechat") }
    private val mLlWechatQr by lazy { findView<LinearLayout>("mw_ll_wechat_qr") }
    private val mLlAli by lazy { findView<LinearLayout>("mw_ll_ali") }
    private val mLlAliQr by lazy { findView<LinearLayout>("mw_ll_ali_qr") }
    private val mListVoucher by lazy { findView<ListView>("mw_listView") }
    private val mLlVoucher by lazy { findView<LinearLayout>("mw_fl_voucher") }
    private val mLlVoucherEmpty by lazy { findView<LinearLayout>("mw_ll_voucher_empty") }
    private val mFlVoucherContent by lazy { findView<LinearLayout>("mw_ll_voucher_content") }
    private val mSelectVoucherTips by lazy { findView<TextView>("mw_tv_select_voucher_tips") }
    private val mTvVoucherMoney by lazy { findView<TextView>("mw_tv_voucher_money") }

    /**
     * doPay sends these codes as payType. selectPayType compares them to decide which icon shows
     * as selected.
     */
    companion object {
        const val KEY_PAY_PARAMS = "key_pay_params"
        const val PAY_TYPE_ALI_QR = 1
        const val PAY_TYPE_ALI = 2
        const val PAY_TYPE_WECHAT_QR = 3
        const val PAY_TYPE_WECHAT = 4
        const val PAY_TYPE_PLAT_COIN = 10

        /**
         * Puts the params under KEY_PAY_PARAMS, which mPayParams reads back.
         */
        fun start(context: Context, payParams: PayParams) {
            val intent = Intent(context, PayDialogActivity::class.java)
            intent.putExtra(KEY_PAY_PARAMS, payParams)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With SCREEN_TYPE 1 this resolves layout mw_pay_horizontal; any other value resolves
        // mw_pay_portrait.
        setContentView(ResourceUtils.getLayoutId(this, "mw_pay_${if (SdkConstants.SCREEN_TYPE == 1) "horizontal" else "portrait"}"))
        // initView reads mPayParams and the views, so it must follow setContentView; initData then
        // starts the init request.
        initView()
        initListener()
        initData()
        ActivityManager.addActivity(this)
    }

    // 按资源名称查找控件
    private fun <T : View> findView(viewIdName: String): T =
        findViewById<T>(ResourceUtils.getViewId(this, viewIdName))!!

    private fun initView() {
        // Landscape uses a fixed 300dp height with width 1.5 times that (450dp). Portrait uses 92%
        // of the screen width, e.g. 1080px gives 993px.
        val llContent = findView<LinearLayout>("ll_content")
        val layoutParams = llContent.layoutParams
        if (SdkConstants.SCREEN_TYPE == 1) {
            layoutParams.height = ScreenUtils.dp2px(this, 300f)
            layoutParams.width = (layoutParams.height * 1.5f).toInt()
        } else {
            layoutParams.width =
                (ScreenUtils.getScreenWidth(this) * 0.92f).toInt()
        }
        // Posted so that it runs after layout, when llContent.height is measured. The voucher list
        // then fills the content minus 94dp.
        llContent.post {
            mListVoucher.layoutParams = mListVoucher.layoutParams.apply {
                height = llContent.height - ScreenUtils.dp2px(this@PayDialogActivity, 94f)
            }
        }

        mTvVoucherNum.background = getShape()
        mTvNeedPayAmount.text = "¥${mPayParams.origPrice}"
        // The content stays hidden and the state text shows until handlePayInit swaps them.
        mLlPayContent.invisible()
        mTvState.visible()
        mListVoucher.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                if (!mPayInitEntity.voucher_list[position].isUse) return@OnItemClickListener
                var tips: String
                // Tapping the selected voucher clears the selection, and tapping another replaces
                // it, so at most one voucher is ever selected. The tip shows the count (0 or 1)
                // and that voucher's money.
                if (mVoucherAdapter.selectPosition == position) {
                    mVoucherAdapter.selectPosition = VoucherAdapter.NO_SELECT_VOUCHER_POSITION
                    tips = "已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>"
                } else {
                    tips =
                        "已选择<font color ='#FA6400'>1</font>张，可抵扣<font color ='#FA6400'>¥${mPayInitEntity.voucher_list[position].money}</font>"
                    mVoucherAdapter.selectPosition = position
                }
                mVoucherAdapter.notifyDataSetChanged()
                // The two-argument fromHtml exists from API 24, so older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mSelectVoucherTips.text = Html.fromHtml(
                        tips, Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    mSelectVoucherTips.text = Html.fromHtml(tips)
                }
            }

        // Starts the tip at zero vouchers and zero money, matching the unselected adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSelectVoucherTips.text = Html.fromHtml(
                "已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>", Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            mSelectVoucherTips.text =
                Html.fromHtml("已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>")
        }
    }

    private fun initListener() {
        setClickListener("mw_tv_pay") { doPay() }
        setClickListener("mw_ll_wechat") { selectPayType(PAY_TYPE_WECHAT) }
        setClickListener("mw_ll_wechat_qr") { selectPayType(PAY_TYPE_WECHAT_QR) }
        setClickListener("mw_ll_ali") { selectPayType(PAY_TYPE_ALI) }
        setClickListener("mw_ll_ali_qr") { selectPayType(PAY_TYPE_ALI_QR) }
        setClickListener("mw_ll_plat_coin") { selectPayType(PAY_TYPE_PLAT_COIN) }
        setClickListener("mw_ll_voucher") { showVoucher() }
        setClickListener("mw_iv_voucher_back") { clickVoucherBack() }
        // All four close/back buttons finish the dialog and report the same cancel failure.
        // mw_pay_iv_back only returns from the web page to the pay content.
        setClickListener("mw_iv_voucher_close") {
            finish()
            CallbackManager.instance.payCallback?.onPayFail("cancel pay")
        }
        setClickListener("mw_iv_pay_back") {
            finish()
            CallbackManager.instance.payCallback?.onPayFail("cancel pay")
        }
        setClickListener("mw_iv_pay_close") {
            finish()
            CallbackManager.instance.payCallback?.onPayFail("cancel pay")
        }
        setClickListener("mw_pay_iv_close") {
            finish()
            CallbackManager.instance.payCallback?.onPayFail("cancel pay")
        }
        setClickListener("mw_pay_iv_back") {
            showPayContent()
        }
        setClickListener("mw_tv_use_voucher") { useVoucher() }
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(this, true)
        }
        setClickListener("mw_tv_refresh") { refreshPlatCoinNum(true, true) }
        setClickListener("tv_to_smc", ToSmcClickListener(this))
    }

    private fun setClickListener(viewIdName: String, onClick: (v: View) -> Unit) {
        findView<View>(viewIdName).clickListener(onClick = onClick)
    }

    private fun doPay() {
        // payPrepare may show a toast or a recharge dialog and stop the order.
        if (!payPrepare()) return
        // A null uid or app_uid is written into the string as the text "null". Unlike payInit and
        // refreshPlatCoinNum, this string goes to DoPayRequest without MD5Util hashing.
        val params = "deviceType=1&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}" +
                "&uid=${UserHelper.userInfo?.uid}" +
                "&app_uid=${UserHelper.smallUserInfo?.app_uid}"+
                "&serverID=${mPayParams.serverID}" +
                "&serverNAME=${mPayParams.serverNAME}" +
                "&roleID=${mPayParams.roleID}" +
                "&roleNAME=${mPayParams.roleNAME}" +
                "&productID=${mPayParams.productID}" +
                "&productNAME=${mPayParams.productNAME}" +
                "&payType=${mCurrentPayType}" +
                "&payMode=1" +
                "&amount=${mRealPayMoney}" +
                "&extend=${mPayParams.extension}${SdkConstants.CLIENT_KEY}"

        // The coupon fields are set after params is built, so they are not part of that string.
        // With no voucher selected, they keep their earlier values.
        if (mVoucherAdapter.selectPosition != VoucherAdapter.NO_SELECT_VOUCHER_POSITION) {
            mCouponId = mPayInitEntity.voucher_list[mVoucherAdapter.selectPosition].id
            mCouponMoney = mPayInitEntity.voucher_list[mVoucherAdapter.selectPosition].money
        }

        Network.request(DoPayRequest(this, params));
    }

    private fun payPrepare(): Boolean {
        // Returns true only in the else branch. Example of the recharge shortfall: price 20 and
        // balance 5.5 pass 14.5 to the dialog, whose callback refreshes the balance.
        when {
            mCurrentPayType == PAY_TYPE_WECHAT
                    && !AppUtils.isWeixinAvailable(this) -> {
                ToastUtils.showToast(this, "请安装最新版微信")
            }
            mCurrentPayType == PAY_TYPE_PLAT_COIN && !mPlatCoinEnoughToPay -> {
                ToastUtils.showCenterToast(this, "平台币不足，请充值")
                DialogUtils.showPlatCoinRechargeDialog(
                    this,
                    mRealPayMoney - mPayInitEntity.platform_money,
                    entity = mPayInitEntity
                ) {
                    refreshPlatCoinNum();
                }
            }
            else -> {
                return true
            }
        }
        return false
    }

    private fun useVoucher() {
        // A voucher must be tapped in the list before it can be applied.
        if (mVoucherAdapter.selectPosition == VoucherAdapter.NO_SELECT_VOUCHER_POSITION) {
            ToastUtils.showToast(this, "请选择要使用的代金券")
            return
        }

        showPayContent()
        val origPrice = mPayParams.origPrice
        val money = mPayInitEntity.voucher_list[mVoucherAdapter.selectPosition].money
        // The voucher money is an Int compared as a float. Example: origPrice 30 and money 30 give
        // 0, while money 12 gives 18.0.
        if (money.toFloat() >= origPrice) {
            mRealPayMoney = 0f
            mTvNeedPayAmount.text = "¥0"
        } else {
            mRealPayMoney = (origPrice - money.toFloat())
            mTvNeedPayAmount.text =
                "¥${mRealPayMoney}"
        }
        mTvVoucherNum.gone()
        mTvVoucherMoney.visible()
        mTvVoucherMoney.text = "¥${money}"
        // Recomputed because the price just changed, so a balance too small before may now cover
        // the order.
        mPlatCoinEnoughToPay = mPayInitEntity.platform_money >= mRealPayMoney
    }

    private fun selectPayType(payType: Int) {
        if (mCurrentPayType == payType) return
        mCurrentPayType = payType
        // Each icon gets the selected or select_nor drawable by name, so only the icon matching
        // payType appears selected.
        mIvWechatChecked.setImageResource(
            ResourceUtils.getDrawableId(this, "mw_ic_pay_${if (payType == PAY_TYPE_WECHAT) "selected" else "select_nor"}")
        )
        mIvWechatQrChecked.setImageResource(
            ResourceUtils.getDrawableId(this, "mw_ic_pay_${if (payType == PAY_TYPE_WECHAT_QR) "selected" else "select_nor"}")
        )
        mIvAliChecked.setImageResource(
            ResourceUtils.getDrawableId(this, "mw_ic_pay_${if (payType == PAY_TYPE_ALI) "selected" else "select_nor"}")
        )
        mIvAliQrChecked.setImageResource(
            ResourceUtils.getDrawableId(this, "mw_ic_pay_${if (payType == PAY_TYPE_ALI_QR) "selected" else "select_nor"}")
        )
        mIvPlatCoinChecked.setImageResource(
            ResourceUtils.getDrawableId(this, "mw_ic_pay_${if (payType == PAY_TYPE_PLAT_COIN) "selected" else "select_nor"}")
        )
        // The platform coin type stays selected even when the balance is short; the user is only
        // prompted to recharge.
        if (mCurrentPayType == PAY_TYPE_PLAT_COIN && !mPlatCoinEnoughToPay) {
            ToastUtils.showCenterToast(this, "平台币不足，请充值")
            DialogUtils.showPlatCoinRechargeDialog(
                this,
                mRealPayMoney - mPayInitEntity.platform_money,
                entity = mPayInitEntity
            ) {
                refreshPlatCoinNum()
            }
        }
    }

    private fun showVoucher() {
        mLlVoucher.visible()
        // An empty voucher list shows the empty view instead of the list.
        if (mPayInitEntity.voucher_list.isEmpty()) {
            mFlVoucherContent.gone()
            mLlVoucherEmpty.visible()
        } else {
            mFlVoucherContent.visible()
            mLlVoucherEmpty.gone()
        }

        mLlPayContent.invisible()
    }

    private fun clickVoucherBack() {
        showPayContent()

        // Leaving the voucher page with nothing selected undoes any applied voucher. The price
        // returns to origPrice, and a selected platform coin type falls back to wechat, since the
        // balance may no longer cover the order.
        if (mVoucherAdapter.selectPosition == VoucherAdapter.NO_SELECT_VOUCHER_POSITION) {
            mTvVoucherMoney.gone()
            mTvVoucherNum.visible()
            mCouponId = "0"
            mCouponMoney = 0
            mTvNeedPayAmount.text = "¥${mPayParams.origPrice}"
            mRealPayMoney = mPayParams.origPrice.toFloat()
            mPlatCoinEnoughToPay = mPayInitEntity.platform_money >= mRealPayMoney
            mIvPlatCoinChecked.setImageResource(
                ResourceUtils.getDrawableId(this, "mw_ic_pay_select_nor")
            )
            if (mCurrentPayType == PAY_TYPE_PLAT_COIN) {
                selectPayType(PAY_TYPE_WECHAT)
            }
        }
    }

    /**
     * Shows only the pay content, hiding both the voucher page and the web page.
     */
    private fun showPayContent() {
        mLlVoucher.gone()
        mLlPayContent.visible()
        mLlWebContent.gone()
    }

    private fun initData() {
        mPayParams.apply {
            findView<TextView>("mw_tv_product_name").text = "商品名称：$productNAME"

            findView<TextView>("mw_tv_amount").text = "¥${origPrice}"
            // This is the starting price that vouchers later reduce.
            mRealPayMoney = origPrice.toFloat()
        }
        payInit()
    }

    internal fun payInit() {
        // CLIENT_KEY is appended before hashing, and only the MD5 of the whole string goes to
        // PayInitRequest.
        val params =
            "appid=${SdkConstants.APP_ID}" +
                    "&amount=${mPayParams.origPrice}" +
                    "&token=${UserHelper.userInfo?.token}" +
                    "&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}";
        Network.request(PayInitRequest(this, MD5Util.getMD5(params)))
    }

    /**
     * Both flags default to false. The refresh button passes true for both, while the recharge
     * callbacks use the defaults.
     */
    internal fun refreshPlatCoinNum(
        showLoadingDialog: Boolean = false, showTips: Boolean = false
    ) {
        val params =
            "appid=${SdkConstants.APP_ID}" +
                    "&channel=${SdkConstants.getChannelId()}" +
                    "&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        Network.request(
            RefreshPlatCoinNumRequest(
                this, showLoadingDialog, MD5Util.getMD5(params), showTips
            )
        )
    }

    internal fun loadPayUrl(payUrl: String) {
        // The web title bar is shown only for PAY_TYPE_ALI.
        if (mCurrentPayType == PAY_TYPE_ALI) {
            findView<View>("mw_rl_webview_title").visible()
        } else {
            findView<View>("mw_rl_webview_title").gone()
        }
        mLlPayContent.invisible()
        mLlWebContent.visible();
        // Runs on every load, clearing cache and history before the new pay URL.
        initWebView();
        mWebView.loadUrl(payUrl);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun initWebView() {
        mWebView.clearCache(
            true
        )
        mWebView.clearHistory()

        //获取设置对象
        val setting: WebSettings = mWebView.settings

        // Pay pages need scripts, and they reach the Android interface added below.
        setting.javaScriptEnabled = true //支持脚本执行，默认false，打开支持的话执行js

        //是否启用js打开新窗口
        setting.javaScriptCanOpenWindowsAutomatically = true

        // 缓存设置
        setting.cacheMode = WebSettings.LOAD_NO_CACHE

        // 关闭内置缩放
        setting.builtInZoomControls = false

        // 设置不显示缩放图标
        setting.displayZoomControls = false

        // 以概览模式加载页面
        setting.loadWithOverviewMode = true

        // 支持viewport标签
        setting.useWideViewPort = true

        // 文件访问
        setting.allowFileAccess = true

        // 不使用绘图缓存
        mWebView.isDrawingCacheEnabled = false

        // 开启DOM storage
        setting.domStorageEnabled = true

        // 开启数据库存储
        setting.databaseEnabled = true

        // 开启应用程序缓存，
        setting.setAppCacheEnabled(true)

        // 是否允许保存密码
        setting.savePassword = true

        // 关闭安全浏览
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setting.safeBrowsingEnabled = false
        }

        // 文字缩放比例
        setting.textZoom = 100

        // 设置布局算法
        setting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 禁止file协议页面访问其他本地文件
            setting.allowFileAccessFromFileURLs = false
            // 禁止file协议页面访问任意来源的内容
            setting.allowUniversalAccessFromFileURLs = false
        }

        // 允许访问content协议内容
        setting.allowContentAccess = true

        // 关闭应用程序缓存
        setting.setAppCacheEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不允许混合内容
            setting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        }

        // Pages loaded here can call that object's @JavascriptInterface methods under the name
        // "Android".
        val repositoryInterface = SdkRepositoryInterface.getInstance()
        mWebView.addJavascriptInterface(repositoryInterface, "Android")
        // Navigations inside the page go through CustomerWebClient instead of the default
        // handling.
        mWebView.webViewClient = CustomerWebClient()
    }

    /**
     * The activity is already finishing when the cancel is reported.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        CallbackManager.instance.payCallback?.onPayFail("cancel pay")
    }

    override fun onResume() {
        super.onResume()
        // Later resumes with the wechat type return from the web page to the pay content. Every
        // resume, including the first, queries the result.
        if (mIsFirst || mCurrentPayType != PAY_TYPE_WECHAT) {

        } else {
            showPayContent()
        }
        queryPayResult()
        mIsFirst = false
    }

    private fun queryPayResult() {
        // The handler is created on the main thread, so QueryPayResultRunnable runs there after
        // 1000 ms.
        Handler().postDelayed(QueryPayResultRunnable(this), 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this activity from ActivityManager, matching the add in onCreate.
        ActivityManager.removeActivity(this)
        destroyWebView()
    }

    private fun destroyWebView() {
        // The WebView is detached and cleared first; destroy comes last, after which the view must
        // not be used again.
        val parent = mWebView.parent
        if (parent != null) {
            val vp = parent as ViewGroup
            vp.removeView(mWebView)
        }
        mWebView.clearCache(true)
        mWebView.clearFormData()
        mWebView.clearMatches()
        mWebView.clearSslPreferences()
        mWebView.clearDisappearingChildren()

        mWebView.loadUrl("about:blank")
        mWebView.stopLoading()

        val webSetting = mWebView.settings
        webSetting.javaScriptEnabled = false
        mWebView.removeAllViewsInLayout()
        mWebView.removeAllViews()
        mWebView.clearHistory()
        mWebView.clearView()
        mWebView.freeMemory()
        mWebView.destroy()
    }

    internal fun handlePayInit(payInit: PayInitEntity) {
        // Stores the init result and recomputes affordability against the current price, then
        // swaps the state text for the pay content.
        mLoadSuccess = true
        mPayInitEntity = payInit
        mPlatCoinEnoughToPay = payInit.platform_money >= mRealPayMoney
        mTvState.gone()
        mLlPayContent.visible()
        mTvVoucherNum.text = "${payInit.voucher_num}张可用"
        mTvPlatCoinNum.text = "(余额${payInit.platform_money}元)"
        mLlPlatCoin.visibility = if (payInit.platCoinVisible) View.VISIBLE else View.GONE
        mLlWechat.visibility = if (payInit.wechatVisible) View.VISIBLE else View.GONE
        mLlWechatQr.visibility =
            if (payInit.wechatQrVisible) View.VISIBLE else View.GONE
        mLlAli.visibility = if (payInit.aliVisible) View.VISIBLE else View.GONE
        mLlAliQr.visibility = if (payInit.aliQrVisible) View.VISIBLE else View.GONE
        // The fallback runs in sequence. Example: only ali_qr visible calls selectPayType three
        // times, ending on ALI_QR. The platform coin type is never chosen automatically.
        if (!payInit.wechatVisible) {
            selectPayType(PAY_TYPE_WECHAT_QR)
        }
        if (!payInit.wechatVisible && !payInit.wechatQrVisible) {
            selectPayType(PAY_TYPE_ALI)
        }
        if (!payInit.wechatVisible && !payInit.wechatQrVisible && !payInit.aliVisible) {
            selectPayType(PAY_TYPE_ALI_QR)
        }

        // The adapter exists only from here on, which is why voucher clicks and doPay depend on
        // init having completed.
        mVoucherAdapter = VoucherAdapter(this, payInit.voucher_list)
        mListVoucher.adapter = mVoucherAdapter

        val tvToSmc = findView<TextView>("tv_to_smc")
        // Shown only when is_card is false and cards exist. The text uses the first card's daily
        // amount.
        tvToSmc.setVisibleOrGone(!payInit.is_card && payInit.card.isNotEmpty())
        if (payInit.card.isNotEmpty()) {
            tvToSmc.text = "每天领${payInit.card[0].day_send_currency}平台币"
        }
    }

    internal fun submitPayError(desc: String) {
        // The uid falls back to an empty string here, and only the MD5 of uid, appid and
        // CLIENT_KEY is sent.
        val sign = "uid=${UserHelper.userInfo?.uid ?: ""}&" +
                "appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        Network.request {
            // Error toasts and the loading dialog are turned off for this report.
            showErrorToast = false
            showDialog = false
            request(this@PayDialogActivity, RetrofitClient.api.submitPayErrorMsg(desc, MD5Util.getMD5(sign)))
        }
    }

    private fun getShape(): GradientDrawable {
        val drawable = GradientDrawable()
        // An orange badge with 2dp corners behind the voucher count.
        drawable.setColor(Color.parseColor("#FA6400"))
        drawable.cornerRadius = ScreenUtils.dp2px(this, 2f).toFloat()
        return drawable
    }

    /**
     * Keeps web links in the WebView and hands other schemes to the system.
     */
    inner class CustomerWebClient : WebViewClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            // Non-.apk http(s) links load in place. Other schemes and .apk links go to an
            // ACTION_VIEW intent, and a failure to start it is caught. Returning true means the
            // WebView never handles the URL itself.
            if ((url.startsWith("http:") || url.startsWith("https:")) && !url.endsWith(".apk")) {
                view.loadUrl(url)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }

        /**
         * Older overload with the same rule as the request-based one above.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if ((url.startsWith("http:") || url.startsWith("https:")) && !url.endsWith(".apk")) {
                view.loadUrl(url)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Any SSL error cancels the load instead of proceeding.
            handler?.cancel()
        }
    }
}
