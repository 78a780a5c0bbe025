/*
 * Binds a phone number to the logged-in user through an SMS code. getCode validates the number,
 * sends a signed SMS request and starts the button countdown; bindMobile validates the number and
 * code, then sends a signed bind request. On success it stores the number on the cached user, and
 * in the local database when storage permission is granted, then reopens the dialog chosen by
 * fromType and dismisses itself. Back navigation reopens that same dialog, and the arguments come
 * only from newInstance.
 */
package com.belnotra.sysdk.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 绑定手机号
 */
class BindMobileDialog : BaseDialog() {

    /**
     * Bundle.getInt returns 0 for a missing key, and 0 matches no FROM_ constant, so neither
     * navigation block reopens anything.
     */
    private val fromType: Int? by lazy { arguments?.getInt(KEY_FROM_TYPE) }
    /**
     * Callers passing FROM_GIFT_DETAIL must supply pid, because both navigation blocks
     * force-unwrap it.
     */
    private val pid: String? by lazy { arguments?.getString(KEY_PID) }

    companion object {

        private const val KEY_FROM_TYPE = "fromType"
        const val FROM_FLOAT_HOME = 1
        const val FROM_ACCOUNT = 2
        const val FROM_GIFT_LIST = 3
        const val FROM_GIFT_DETAIL = 4
        const val FROM_CHANGE_BIND_MOBILE = 5

        private const val KEY_PID = "pid"

        fun newInstance(fromType: Int, pid: String? = null): BindMobileDialog {
            val dialog = BindMobileDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_FROM_TYPE, fromType)
            bundle.putString(KEY_PID, pid)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutName(): String = "mw_bind_mobile"

    private val mEtMobile: EditText by lazy { findView("mw_et_mobile") }
    private val mEtCode: EditText by lazy { findView("mw_et_code") }
    private val mTvGetCode: CountDownTimerTextView by lazy { findView("mw_tv_get_code") }
    private val mIvUsernameClear: ImageView by lazy { findView("mw_iv_username_clear") }
    /**
     * Looks up the same view id as mTvGetCode; clicks and release go through this field, while the
     * countdown is started through the other.
     */
    private val tvGetCode: CountDownTimerTextView by lazy { findView("mw_tv_get_code") }

    override fun initView() {
        (findView("mw_tv_username") as TextView).setText("当前账号：${UserHelper.userInfo?.username}")
    }

    override fun initData() {
    }

    override fun initListener() {
        mEtMobile.addTextChangedListenerDsl {
            afterTextChanged {
                // INVISIBLE rather than GONE, so the clear icon keeps its layout space while
                // hidden.
                mIvUsernameClear.visibility = if (it != null && it.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        }
        mIvUsernameClear.setOnClickListener { mEtMobile.setText(null) }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_btn_bind") { bindMobile() }
        tvGetCode.clickListener { getCode() }
    }

    /**
     * 绑定手机号
     */
    private fun bindMobile() {
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity)) {
            return
        }
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入短信验证码")
            return
        }
        val appid = SdkConstants.APP_ID
        // The MD5 sign covers this exact string, with the client key appended without a separator,
        // so changing the field order or format changes the sign.
        val signBefore = "uid=${UserHelper.userInfo?.uid}&mobile=$mobile&appid=$appid&code=$code${SdkConstants.CLIENT_KEY}"
        // Only a change-of-number flow sends type 1. For example, FROM_ACCOUNT gives 0 and
        // FROM_CHANGE_BIND_MOBILE gives 1.
        val bindType = if (fromType != null && fromType == FROM_CHANGE_BIND_MOBILE) 1 else 0
        request(call = RetrofitClient.api.bindMobile(mobile = mobile, code = code, type = bindType, sign = MD5Util.md5(signBefore)), codeSuccessBlock = {
            showToast("绑定手机号成功")
            UserHelper.userInfo?.let { user ->
                user.mobile = mobile
                // >6.0需要动态申请读写存储权限，判断是否开启
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    // The database update runs only with storage permission, but the in-memory
                    // user is updated either way. The DAO is closed right after its single update.
                    UserInfoDao(mActivity).run {
                        updateMobile(user.uid, mobile)
                        closeDataBase()
                    }
                }
                // Assigns the changed user back through UserHelper's userInfo property.
                UserHelper.userInfo = user
            }
            when (fromType) {
                FROM_FLOAT_HOME -> {
                    // 从悬浮窗首页打开的
                    DialogUtils.showFloatHomeDialog(mActivity)
                }
                FROM_ACCOUNT, FROM_CHANGE_BIND_MOBILE -> {
                    // 从切换账号页或者更换绑定手机号进入的
                    DialogUtils.showAccountDialog(mActivity)
                }
                FROM_GIFT_LIST -> {
                    // 从悬浮窗礼包列表打开的
                    DialogUtils.showGiftListDialog(mActivity)
                }
                FROM_GIFT_DETAIL -> {
                    // 从礼包详情打开的
                    DialogUtils.showGiftDetailDialog(mActivity, pid!!)
                }
            }
            dismissAllowingStateLoss()
        })
    }

    /**
     * 获取短信验证码
     */
    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity)) {
            return
        }
        val appid = SdkConstants.APP_ID
        // This "2" goes into the signed string and must match the literal type = 2 passed to
        // sendSms.
        val codeType = "2" //绑定手机号
        val signBefore = "appid=$appid&mobile=$mobile&type=$codeType${SdkConstants.CLIENT_KEY}"
        request(call = RetrofitClient.api.sendSms(mobile = mobile, type = 2, sign = MD5Util.md5(signBefore))) {
            // 发送短信验证码成功
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            // The countdown starts only after the server reports success, so a failed send leaves
            // the button usable.
            mTvGetCode.startCountDown()
        }
    }

    /**
     * Repeats the success navigation so that backing out returns to the launching dialog before
     * the base handling runs.
     */
    override fun onBackPressed() {
        when (fromType) {
            FROM_FLOAT_HOME -> {
                // 从悬浮窗首页打开的
                DialogUtils.showFloatHomeDialog(mActivity)
            }
            FROM_ACCOUNT, FROM_CHANGE_BIND_MOBILE -> {
                // 从切换账号页或者更换绑定手机号进入的
                DialogUtils.showAccountDialog(mActivity)
            }
            FROM_GIFT_LIST -> {
                // 从悬浮窗礼包列表打开的
                DialogUtils.showGiftListDialog(mActivity)
            }
            FROM_GIFT_DETAIL -> {
                // 从礼包详情打开的
                DialogUtils.showGiftDetailDialog(mActivity, pid!!)
            }
        }

        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the countdown widget once the view is torn down.
        tvGetCode.release()
    }

}
