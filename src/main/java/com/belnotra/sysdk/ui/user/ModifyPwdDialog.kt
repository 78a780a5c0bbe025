/*
 * Changes the password after checking the old one. modifyPwd validates both fields and sends them
 * signed. On success it updates the stored password where allowed and returns to the account
 * dialog. A link switches to the mobile-based reset dialog, and an eye icon toggles whether the
 * new password is shown.
 */
package com.belnotra.sysdk.ui.user

import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 修改密码（验证原密码）
 */
class ModifyPwdDialog : BaseDialog() {

    /**
     * Tracks only the new-password field; the old-password field is never toggled.
     */
    private var mPwdVisibility = false
    private val mEtOldPwd: EditText by lazy { findView("mw_et_old_pwd") }
    private val mEtPwd: EditText by lazy { findView("mw_et_pwd") }

    override fun getLayoutName() = "mw_modify_pwd"

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_ok") { modifyPwd() }
        setClickListener("mw_tv_to_modify_pwd_by_mobile") {
            DialogUtils.showModifyPwdByMobileDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(mActivity, if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible")
            )
            // Keeps the cursor at the end of the text after the toggle.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    private fun modifyPwd() {
        val oldPwd = mEtOldPwd.text.toString().trim()
        if (oldPwd.isEmpty()) {
            showToast("请输入原密码")
            return
        }
        val newPwd = mEtPwd.text.toString().trim()
        // A false result from checkPwdLegal stops the change before any request is made.
        if (!newPwd.checkPwdLegal(mActivity)) return
        val uid = UserHelper.userInfo?.uid ?: ""
        // The sign text sends the uid under the name id, along with both passwords and appid, with
        // CLIENT_KEY appended.
        val sign = "id=$uid&password=$oldPwd&newpassword=$newPwd&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.modifyPwd(password = oldPwd, newpassword = newPwd, sign = MD5Util.md5(sign)), codeSuccessBlock = {
            showToast("修改密码成功")
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                // The local record is updated and its database closed only when read-storage
                // permission is held; otherwise it is left unchanged.
                UserInfoDao(mActivity).run {
                    updatePwd(uid, newPwd)
                    closeDataBase()
                }
            }
            Constant.HAS_SET_PWD = true
            onBackPressed()
        })
    }

    /**
     * Reopens the account dialog and closes this one. A successful change also ends here.
     */
    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }
}
