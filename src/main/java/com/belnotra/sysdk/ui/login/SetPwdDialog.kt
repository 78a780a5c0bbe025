/*
 * Lets the user set a password for the account described by a SetPwdEntity, which newInstance
 * passes through the arguments. Each of the two fields has an eye icon that toggles whether its
 * text is shown. Confirming validates both fields and signs the request with an MD5 over the
 * parameters and the client key. On success it stores the password locally when read-storage
 * permission is granted, sets Constant.HAS_SET_PWD and opens the small username dialog. The
 * "later" button goes straight to that same dialog.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 设置密码弹窗
 */
class SetPwdDialog : BaseDialog() {

    /**
     * The first access throws if the entity argument is missing, so create the dialog through
     * newInstance.
     */
    private val mSetPwdEntity by lazy { arguments?.getSerializable(KEY_SET_PWD) as SetPwdEntity }
    private val mEtPwd by lazy { findView("mw_et_pwd") as EditText }
    private val mEtConfirmPwd by lazy { findView("mw_et_confirm_pwd") as EditText}
    /**
     * Both flags start false, with the text hidden, and flip on each tap of their icon.
     */
    private var mPwdVisibility = false
    private var mConfirmPwdVisibility = false

    companion object {
        private const val KEY_SET_PWD = "key_set_pwd"
        fun newInstance(setPwdEntity: SetPwdEntity) : SetPwdDialog {
            return SetPwdDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_SET_PWD, setPwdEntity)
                }
            }
        }

    }

    override fun getLayoutName(): String {
        return "mw_set_pwd"
    }

    override fun initData() {

    }

    /**
     * Reports the dialog to BaseDialog as not cancelable, leaving ok and later as the ways out.
     */
    override fun getCancelAble(): Boolean = false

    override fun initListener() {
        setClickListener("mw_tv_ok") {
            setPwd()
        }
        setClickListener("mw_tv_later") {
            DialogUtils.showSmallUsernameDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible( mPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(mActivity,if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
            // Switching visibility can move the cursor, so it is put back at the end of the text.
            mEtPwd.setSelection(mEtPwd.length())
        }
        setClickListener("mw_iv_confirm_pwd_visible") {
            mConfirmPwdVisibility = !mConfirmPwdVisibility
            mEtConfirmPwd.changeVisible(mConfirmPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(mActivity,if (mConfirmPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
            mEtConfirmPwd.setSelection(mEtConfirmPwd.length())
        }

    }

    override fun initView() {
    }

    private fun setPwd() {
        val pwd = mEtPwd.text.toString().trim()
        // checkPwdLegal returning false aborts here; any message shown comes from that extension.
        if (!pwd.checkPwdLegal(mActivity)) return
        val confirmPwd = mEtConfirmPwd.text.toString().trim()
        // Checks run in order, and only the first failing one shows its toast: for example "abc"
        // gets the length message, not the mismatch one.
        when {
            confirmPwd.isEmpty() -> showToast("请输入密码")
            confirmPwd.length < 6 -> showToast("确认密码长度不能小于6位")
            pwd != confirmPwd -> showToast("两次输入密码不一致")
            else -> {
                // The signed text lists id, password, token and appid, with CLIENT_KEY appended
                // directly after the app id and no separator; any change to the order or format
                // changes the hash.
                val md5Str = "id=${mSetPwdEntity.id}&password=${pwd}&token=${mSetPwdEntity.token}&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
                // The MD5 of that text goes as the last argument, and only the success callback is
                // handled here.
                request( RetrofitClient.api.setPwd(mSetPwdEntity.id, pwd, mSetPwdEntity.token, MD5Util.md5(md5Str)),success = {
                    showToast("设置密码成功")
                    if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                        // The local copy is updated only with storage permission, and the DAO is
                        // closed right after the update.
                        val dao = UserInfoDao(mActivity)
                        dao.updatePwd(mSetPwdEntity.id, pwd)
                        dao.closeDataBase()
                    }
                    Constant.HAS_SET_PWD = true
                    dismissAllowingStateLoss()
                    DialogUtils.showSmallUsernameDialog(mActivity)

                })
            }
        }

    }

}
