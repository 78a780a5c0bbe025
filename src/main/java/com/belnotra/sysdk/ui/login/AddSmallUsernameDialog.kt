/*
 * Shows a dialog where the user types a nickname and calls the API to add a SmallUsername under
 * the current uid. Tapping confirm validates the input, builds an MD5 signature and sends the
 * request. On success the dialog closes and hands the returned list to the callback registered
 * through setAddSmallUsernameSuccess.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.MD5Util

/**
 *@Description:添加小号弹框
 */
class AddSmallUsernameDialog : BaseDialog() {

    private val mEtNickname: EditText by lazy { findView("mw_et_small_username") }
    /**
     * Stays null until setAddSmallUsernameSuccess is called, so a successful add with no callback
     * set only dismisses the dialog and shows a toast.
     */
    private var addSmallUsernameSuccess: ((List<SmallUsername>) -> Unit)? = null

    override fun getLayoutName(): String = "mw_add_small_username"
    override val styleName: String = "mw_style_dialog_custom"

    fun setAddSmallUsernameSuccess(addSmallUsernameSuccess: (List<SmallUsername>) -> Unit) {
        this.addSmallUsernameSuccess = addSmallUsernameSuccess
    }

    private fun addSmallUsername() {
        val nickname = mEtNickname.text.toString().trim()
        // A blank or whitespace-only nickname shows a toast and returns without sending a request.
        if (nickname.isEmpty()) {
            showToast("请输入小号名称")
            return
        }
        val userInfo = UserHelper.userInfo
        // With no logged-in user, the uid becomes an empty string and is still sent and signed.
        val uid = userInfo?.uid ?: ""
        // CLIENT_KEY is appended straight after the machine code with no separator, and the whole
        // string is then hashed with MD5Util.md5 as the request signature.
        val sign = "uid=$uid&nick_name=$nickname&appid=${SdkConstants.APP_ID}&system=1&machine_code=${DeviceConstant.machineCode}${SdkConstants.CLIENT_KEY}"

        request(RetrofitClient.api.addSmallUsername(uid, nickname, MD5Util.md5(sign))) {
            dismissAllowingStateLoss()
            showToast("添加成功")
            addSmallUsernameSuccess?.invoke(it)
        }
    }

    override fun initData() {
    }

    override fun initView() {
        setClickListener("mw_iv_close") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_confirm") { addSmallUsername() }
    }

    override fun initListener() {
    }
}
