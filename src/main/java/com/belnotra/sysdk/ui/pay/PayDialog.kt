package com.belnotra.sysdk.ui.pay

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 支付弹窗：PayDialogActivity 的弹窗形式（不含代金券）
 */
class PayDialog : BaseDialog() {

    companion object {
        private const val KEY_PAY_PARAMS = "key_pay_params"

        fun newInstance(payParams: PayParams): PayDialog {
            return PayDialog().apply {
                arguments = Bundle().apply { putSerializable(KEY_PAY_PARAMS, payParams) }
            }
        }

        private val PAY_TYPES = linkedMapOf(
            PayDialogActivity.PAY_TYPE_WECHAT to "wechat", PayDialogActivity.PAY_TYPE_WECHAT_QR to "wechat_qr",
            PayDialogActivity.PAY_TYPE_ALI to "ali", PayDialogActivity.PAY_TYPE_ALI_QR to "ali_qr",
            PayDialogActivity.PAY_TYPE_PLAT_COIN to "plat_coin"
        )
    }

    private val mPayParams by lazy { arguments?.getSerializable(KEY_PAY_PARAMS) as PayParams }
    private val mTvState: TextView by lazy { findView("mw_tv_state") }
    private var mPayInitEntity: PayInitEntity? = null
    private var mPayType = 0
    private var mOrderId: String? = null

    override fun getLayoutName() = "mw_pay_dialog"

    override fun getCancelAble() = false

    override fun initView() {
        findView<TextView>("mw_tv_product_name").text = "商品名称：${mPayParams.productNAME}"
        findView<TextView>("mw_tv_amount").text = "¥${mPayParams.origPrice}"
    }

    override fun initListener() {
        setClickListener("mw_iv_pay_close") { cancelPay() }
        setClickListener("mw_tv_pay") { doPay() }
        setClickListener("mw_tv_kf") { DialogUtils.showKfDialog(mActivity, true) }
    }

    override fun initData() {
        payInit()
    }

    private fun payInit() {
        val sign = "appid=${SdkConstants.APP_ID}&amount=${mPayParams.origPrice}" +
                "&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.payInit(mPayParams.origPrice.toString(), MD5Util.getMD5(sign)), {
            mTvState.text = "加载失败，点击重新加载"
            mTvState.setOnClickListener { payInit() }
        }) {
            mPayInitEntity = it
            mTvState.gone()
            findView<TextView>("mw_tv_plat_coin_num").text = "(余额${it.platform_money}元)"
            PAY_TYPES.forEach { (type, name) ->
                findView<View>("mw_ll_$name").setVisibleOrGone(it.available_pay_type.contains(type))
                setClickListener("mw_ll_$name") { selectPayType(type) }
            }
            PAY_TYPES.keys.firstOrNull { type -> it.available_pay_type.contains(type) }?.let { type -> selectPayType(type) }
        }
    }

    private fun selectPayType(payType: Int) {
        mPayType = payType
        PAY_TYPES.forEach { (type, name) ->
            findView<ImageView>("mw_iv_${name}_checked").setImageResource(
                ResourceUtils.getDrawableId(mActivity, if (type == payType) "mw_ic_pay_selected" else "mw_ic_pay_select_nor")
            )
        }
    }

    private fun doPay() {
        val payInit = mPayInitEntity ?: return
        when {
            mPayType == 0 -> return
            mPayType == PayDialogActivity.PAY_TYPE_WECHAT && !AppUtils.isWeixinAvilible(mActivity) -> {
                showToast("请安装最新版微信")
                return
            }
            mPayType == PayDialogActivity.PAY_TYPE_PLAT_COIN && payInit.platform_money < mPayParams.origPrice -> {
                showToast("平台币不足，请充值")
                DialogUtils.showPlatCoinRechargeDialog(mActivity, mPayParams.origPrice - payInit.platform_money, entity = payInit) {
                    payInit()
                }
                return
            }
        }
        val params = "deviceType=1&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}" +
                "&uid=${UserHelper.userInfo?.uid}" +
                "&app_uid=${UserHelper.smallUserInfo?.app_uid}" +
                "&serverID=${mPayParams.serverID}" +
                "&serverNAME=${mPayParams.serverNAME}" +
                "&roleID=${mPayParams.roleID}" +
                "&roleNAME=${mPayParams.roleNAME}" +
                "&productID=${mPayParams.productID}" +
                "&productNAME=${mPayParams.productNAME}" +
                "&payType=${mPayType}" +
                "&payMode=1" +
                "&amount=${mPayParams.origPrice}" +
                "&extend=${mPayParams.extension}${SdkConstants.CLIENT_KEY}"
        request(
            RetrofitClient.api.pay(
                mPayParams.origPrice.toString(), mPayParams.serverID, mPayParams.serverNAME, mPayParams.roleID,
                mPayParams.roleNAME, mPayParams.productID, mPayParams.productNAME, mPayType.toString(), "1",
                mPayParams.extension, mPayParams.origPrice.toString(), "0", "0", sign = MD5Util.getMD5(params)
            )
        ) {
            mOrderId = it.orderID
            if (it.url.isEmpty()) queryPayResult() else AppUtils.toWeb(mActivity, it.url)
        }
    }

    override fun onResume() {
        super.onResume()
        queryPayResult()
    }

    /**
     * 查询订单，已支付则回调成功并关闭
     */
    private fun queryPayResult() {
        val orderId = mOrderId ?: return
        val sign = MD5Util.md5("orderID=$orderId${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.payQuery(orderId, sign = sign), isShowDialog = false, isShowErrorToast = false) {
            if (it.getPaySuccess() && mOrderId != null) {
                mOrderId = null
                CallbackManager.instance.payCallback?.onPaySuccess()
                dismissAllowingStateLoss()
            }
        }
    }

    private fun cancelPay() {
        dismissAllowingStateLoss()
        CallbackManager.instance.payCallback?.onPayFail("cancel pay")
    }

    override fun onBackPressed() {
        cancelPay()
    }
}
