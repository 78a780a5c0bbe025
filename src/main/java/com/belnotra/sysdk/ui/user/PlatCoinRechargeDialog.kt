/*
 * Tops up platform coin in a dialog with two panels: a coin panel with denomination tiles, an
 * amount field and pay-type rows, and a saving-card panel. The pay-init entity comes from the
 * arguments or is fetched by payInit, and handlePayInit builds the pay rows and the card list from
 * it. selectAmount works out the price from the tile, its discount and the chosen card. pay asks
 * for an order and opens its URL, and onResume then queries that order and closes the dialog once
 * it is paid. Helper classes get this dialog and read or write its internal fields.
 */
package com.belnotra.sysdk.ui.user

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.DenominationEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.adapter.SmcAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.PayDialogActivity
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.PlatCoinAmountSelectView
import kotlin.math.ceil

/**
 * 充值平台币：选择或输入金额，可同时开通省钱卡
 */
class PlatCoinRechargeDialog : BaseDialog() {

    companion object {
        /**
         * Argument keys. newInstance writes them, initView and payInit read the amount, initData
         * reads the entity, and handlePayInit reads the card-page flag.
         */
        private const val KEY_AMOUNT = "amount"
        private const val KEY_SHOW_SMC = "show_smc"
        private const val KEY_PAY_INIT = "pay_init"

        /**
         * amount 为预填金额（如平台币差额），showSmc 为直接打开省钱卡页；extra 暂无用途
         */
        fun newInstance(amount: Float, showSmc: Boolean, extra: Float, entity: PayInitEntity?): PlatCoinRechargeDialog {
            return PlatCoinRechargeDialog().apply {
                arguments = Bundle().apply {
                    putFloat(KEY_AMOUNT, amount)
                    putBoolean(KEY_SHOW_SMC, showSmc)
                    // The entity may be null, and initData then fetches it through payInit.
                    putSerializable(KEY_PAY_INIT, entity)
                }
            }
        }

        /**
         * Maps each pay type to the name used in the view ids mw_ll_<name> and
         * mw_iv_<name>_checked. The map is linked, so its order (WeChat, WeChat QR, Ali, Ali QR)
         * decides which available type handlePayInit selects first.
         */
        private val PAY_TYPES = linkedMapOf(
            PayDialogActivity.PAY_TYPE_WECHAT to "wechat", PayDialogActivity.PAY_TYPE_WECHAT_QR to "wechat_qr",
            PayDialogActivity.PAY_TYPE_ALI to "ali", PayDialogActivity.PAY_TYPE_ALI_QR to "ali_qr"
        )
    }

    /**
     * Each view is looked up by resource name on first use and then cached. The internal ones are
     * also used by helpers in this package, such as RefreshPlatCoinNumSuccess.
     */
    internal val mTvTitle: TextView by lazy { findView("mw_tv_title") }
    internal val mTvState: TextView by lazy { findView("mw_tv_state") }
    internal val mEtAmount: EditText by lazy { findView("mw_et_amount") }
    internal val mTvPlatCoinNum: TextView by lazy { findView("mw_tv_plat_coin_num") }
    internal val mTvPlatCoinNeedPayAmount: TextView by lazy { findView("mw_tv_need_pay_amount") }
    internal val mwTvPaySmcTips: TextView by lazy { findView("mw_tv_pay_smc_tips") }
    internal val mTvSaveMoney: TextView by lazy { findView("mw_tv_save_money") }
    internal val mTvSmcSelectType: TextView by lazy { findView("mw_tv_smc_select_type") }
    internal val mTvToSmc: View by lazy { findView("mw_tv_to_smc") }
    internal val mLlPayCoinContent: View by lazy { findView("mw_ll_pay_coin_content") }
    internal val mLlSmcContent: View by lazy { findView("mw_ll_smc_content") }
    private val mLlAmount: ViewGroup by lazy { findView("mw_ll_amount") }
    /**
     * Holds the tiles built by getDenominationList, so resetAllSelectAmountView can deselect them
     * all.
     */
    private val mAmountViewList by lazy(AmountViewListProvider)

    /**
     * pay refuses to go on while mDenomination is 0 or less. mDiscount counts in tenths, with 0
     * meaning no discount. Example: denomination 100 and discount 8 give 80, and a card priced 30
     * makes mNeedPayAmount 110.
     */
    internal var mDenomination = 0f
    internal var mNeedPayAmount = 0f
    internal var mDiscount = 0f
    /**
     * Its price is added to the amount to pay, and its id is sent as cards_id, which is an empty
     * string when no card is chosen.
     */
    internal var mSelectCardEntity: SMCEntity? = null
    internal var mPayInitEntity: PayInitEntity? = null
    /**
     * Stays WeChat until handlePayInit selects the first type the server allows.
     */
    private var mPayType = PayDialogActivity.PAY_TYPE_WECHAT
    /**
     * Set when pay gets an order and cleared once it is paid. onResume queries the order only
     * while this is set.
     */
    private var mOrderId: String? = null
    private var mDismissListener: (() -> Unit)? = null

    /**
     * Returns the dialog so calls can be chained. The block runs from onDismiss.
     */
    fun setDismissListener(block: () -> Unit): PlatCoinRechargeDialog {
        mDismissListener = block
        return this
    }

    override fun getLayoutName() = "mw_plat_coin_recharge"

    /**
     * 320 dp in pixels, through ScreenUtils.dp2px.
     */
    override fun getDialogHeight() = ScreenUtils.dp2px(mActivity, 320f)

    override fun initView() {
        mTvTitle.text = "充值平台币"
        // The watcher is added before setText, so the preset amount below also passes through it.
        mEtAmount.addTextChangedListenerDsl(AmountTextWatchSetup(this))
        val amount = arguments?.getFloat(KEY_AMOUNT) ?: 0f
        // A missing argument gives 0 and no preset. A preset is rounded up to a whole number, so
        // 12.3 is shown as "13".
        if (amount > 0) mEtAmount.setText(ceil(amount).toInt().toString())
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_pay") { pay() }
        mTvToSmc.setOnClickListener { showSmcPage() }
    }

    /**
     * The passed entity is used when present, and is fetched otherwise. The denomination list and
     * the balance are requested in either case.
     */
    override fun initData() {
        val entity = arguments?.getSerializable(KEY_PAY_INIT) as PayInitEntity?
        if (entity != null) handlePayInit(entity) else payInit()
        getDenominationList()
        // Fields are joined in a fixed order with CLIENT_KEY appended directly, and the MD5 of
        // that string is sent as the sign.
        val sign = "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        // The action is handed this dialog, and its success handler RefreshPlatCoinNumSuccess
        // writes the new balance back into it.
        Network.request(RefreshPlatCoinNumAction(this, MD5Util.getMD5(sign)))
    }

    private fun payInit() {
        // The amount goes out as float text, so 12.5 becomes "12.5" and a missing amount becomes
        // "0.0". The same text is used in the sign.
        val amount = (arguments?.getFloat(KEY_AMOUNT) ?: 0f).toString()
        val sign = "appid=${SdkConstants.APP_ID}&amount=$amount&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        // A fetched entity goes through handlePayInit, just as a passed one does.
        request(RetrofitClient.api.payInit(amount, MD5Util.getMD5(sign))) { handlePayInit(it) }
    }

    private fun handlePayInit(payInit: PayInitEntity) {
        mPayInitEntity = payInit
        mTvPlatCoinNum.text = "平台币余额：${payInit.platform_money}"
        // Rows the server does not list in available_pay_type are hidden. Each row's click selects
        // its type.
        PAY_TYPES.forEach { (type, name) ->
            findView<View>("mw_ll_$name").setVisibleOrGone(payInit.available_pay_type.contains(type))
            setClickListener("mw_ll_$name") { selectPayType(type) }
        }
        // When no type is available, nothing is selected here and mPayType keeps its earlier
        // value.
        PAY_TYPES.keys.firstOrNull { payInit.available_pay_type.contains(it) }?.let { selectPayType(it) }
        // The card entry shows only when the user has no card yet and cards are offered. In every
        // other case the return skips the list setup, and the card-page flag is ignored.
        mTvToSmc.setVisibleOrGone(!payInit.is_card && payInit.card.isNotEmpty())
        if (payInit.is_card || payInit.card.isEmpty()) return
        val smcAdapter = SmcAdapter(mActivity, payInit.card)
        findView<ListView>("mw_listView").run {
            adapter = smcAdapter
            setOnItemClickListener { _, _, position, _ ->
                smcAdapter.selectPosition = if (smcAdapter.selectPosition == position) -1 else position
                smcAdapter.notifyDataSetChanged()
            }
        }
        // The OK button's handler gets the adapter, the entity and this dialog.
        findView<View>("mw_tv_smc_ok").setOnClickListener(HandleSmcDataClickListener(smcAdapter, payInit, this))
        // The card page opens on entry only after its list has been built.
        if (arguments?.getBoolean(KEY_SHOW_SMC) == true) showSmcPage()
    }

    private fun selectPayType(payType: Int) {
        mPayType = payType
        // Every row's check image is reset, hidden rows included, so only the chosen type shows as
        // selected.
        PAY_TYPES.forEach { (type, name) ->
            findView<ImageView>("mw_iv_${name}_checked").setImageResource(
                ResourceUtils.getDrawableId(mActivity, if (type == payType) "mw_ic_pay_selected" else "mw_ic_pay_select_nor")
            )
        }
    }

    internal fun getDenominationList() {
        val sign = "appid=${SdkConstants.APP_ID}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        // Failures go to DenominationListErrorHandler, which is handed this dialog.
        request(RetrofitClient.api.getDenominationList(sign = MD5Util.getMD5(sign)), DenominationListErrorHandler(this), false) { list ->
            mTvState.gone()
            mTvState.setOnClickListener(null)
            mLlAmount.removeAllViews()
            mAmountViewList.clear()
            list.forEach { entity ->
                val view = PlatCoinAmountSelectView(mActivity)
                view.denomination = entity
                view.setOnClickListener { selectAmount(view, entity) }
                mAmountViewList.add(view)
                mLlAmount.addView(view)
            }
        }
    }

    private fun selectAmount(view: PlatCoinAmountSelectView, entity: DenominationEntity) {
        // 清空输入金额（会清除已选面额），再选中当前面额
        mEtAmount.setText("")
        view.setSelect(true)
        mDenomination = entity.amount
        mDiscount = entity.discount
        // Example: 100 at discount 8 costs 100 × 0.8 = 80. A discount of 0 charges the full
        // denomination.
        val amount = if (mDiscount > 0) mDenomination * (mDiscount / 10) else mDenomination
        mNeedPayAmount = (mSelectCardEntity?.price?.toFloat() ?: 0f) + amount
        // The float is shown as it is, so 110 appears as "¥110.0元".
        mTvPlatCoinNeedPayAmount.text = "¥${mNeedPayAmount}元"
    }

    internal fun resetAllSelectAmountView() {
        // Only the tiles' selection and the discount are reset. mDenomination and mNeedPayAmount
        // keep their values.
        mAmountViewList.forEach { it.setSelect(false) }
        mDiscount = 0f
    }

    private fun showSmcPage() {
        // INVISIBLE, not GONE, so the coin panel keeps its space while the card panel is shown.
        mLlPayCoinContent.invisible()
        mLlSmcContent.visible()
        mTvTitle.text = "开通省钱卡"
    }

    private fun pay() {
        if (mDenomination <= 0) {
            showToast("请选择或输入充值金额")
            return
        }
        // Only the plain WeChat type needs the app installed. The QR types skip this check.
        if (mPayType == PayDialogActivity.PAY_TYPE_WECHAT && !AppUtils.isWeixinAvailable(mActivity)) {
            showToast("请安装最新版微信")
            return
        }
        val cardsId = mSelectCardEntity?.id ?: ""
        // The values are signed as the same float text that is sent as parameters, such as
        // "100.0".
        val sign = "amount=$mNeedPayAmount&denomination=$mDenomination&discount=$mDiscount&payType=$mPayType" +
                "&cards_id=$cardsId&uid=${UserHelper.userInfo?.uid}&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        request(
            RetrofitClient.api.platCoinPay(
                mNeedPayAmount.toString(), mDenomination.toString(), mDiscount.toString(), mPayType, cardsId, MD5Util.getMD5(sign)
            ), PayErrorHandler(this), isShowErrorToast = false
        ) {
            // The order id is kept so that onResume can ask for the result when the player comes
            // back.
            mOrderId = it.orderID
            // toWeb does nothing for a null or empty URL.
            AppUtils.toWeb(mActivity, it.url)
        }
    }

    override fun onResume() {
        super.onResume()
        // 从支付页面返回后查询订单结果
        val orderId = mOrderId ?: return
        val sign = MD5Util.md5("orderID=$orderId${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.payQuery(orderId, sign = sign), isShowDialog = false, isShowErrorToast = false) {
            // An unpaid result changes nothing, so the next resume queries the same order again.
            if (it.getPaySuccess()) {
                // The id is cleared before closing, so a later resume does not query it again.
                mOrderId = null
                showToast("充值成功")
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onBackPressed() {
        // Back on the card panel returns to the coin panel. Elsewhere it falls through to the
        // default back handling.
        if (mLlSmcContent.visibility == View.VISIBLE) {
            mLlSmcContent.invisible()
            mLlPayCoinContent.visible()
            mTvTitle.text = "充值平台币"
            return
        }
        super.onBackPressed()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the base dismissal, every time the dialog closes.
        mDismissListener?.invoke()
    }
}
