/*
 * Account center dialog. initView reflects the current user's password, phone and real-name state,
 * read from UserHelper and Constant. initListener wires each row to open another dialog through
 * DialogUtils, usually dismissing this one. Row state is read once when the view is built, so the
 * texts and whether the real-name row is clickable do not change while the dialog stays open. The
 * back view returns to the float home dialog.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils

class AccountDialog : BaseDialog() {
    override fun getLayoutName(): String {
        return "mw_float_account"
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        if (!Constant.HAS_SET_PWD) {
            findView<TextView>("mw_tv_modify_pwd_tips").text = "去设置"
        }
        // 已绑定手机号，未绑定，去绑定
        findView<TextView>("mw_tv_bind_mobile_tips").run {
            val mobile = UserHelper.userInfo?.mobile ?: ""
            // Keeps the first three characters and those from index 7 on, masking the middle:
            // "12345678901" becomes "123****8901".
            text = if(mobile.isNotEmpty()){
                "${mobile.substring(0, 3)}****${
                    mobile.substring(7, mobile.length)
                }"
            }else{
                "去绑定"
            }
            // Gray once a number is bound, orange as a prompt when it is missing or empty.
            setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    ResourceUtils.getColorId(mActivity,if (mobile.isNotEmpty()) "mw_BDBDBD" else "mw_orange")
                )
            )
        }
        // 已认证，认证中，认证失败，去认证
        findView<TextView>("mw_tv_real_name_tips").run {
            // A null user or a null status falls through to the prompt text.
            text = when (UserHelper.userInfo?.real_name_status) {
                0 -> "已认证"
                1 -> "认证中"
                2 -> "认证失败"
                else -> "去认证"
            }
            // Both the verified and the pending states are gray; any other state, including no
            // user, is orange.
            setTextColor(
                    ContextCompat.getColor(
                            mActivity,
                            ResourceUtils.getColorId(mActivity,
                            if (UserHelper.userInfo?.isRealName() == true) "mw_BDBDBD"
                            else  if (UserHelper.userInfo?.isRealNaming() == true) "mw_BDBDBD"
                            else "mw_orange")
                    )
            )
            // The end arrow is shown only when the user is neither verified nor pending, matching
            // the case where a tap opens the real-name dialog.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    if (UserHelper.userInfo?.isRealName() == true ) null
                    else if (UserHelper.userInfo?.isRealNaming() == true) null
                    else ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity,"mw_ic_arrow_right")),
                    null)
        }
    }

    override fun initData() {

    }

    /**
     * 页面相关监听事件
     * */
    override fun initListener() {
        setClickListener("mw_iv_back"){
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss"){
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_app"){
            launchApp()
        }
        setClickListener("mw_ll_pay_list"){
            DialogUtils.showPayListDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_cancel_account"){
            DialogUtils.showCancelAccountDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_ll_bind_mobile"){
            // A bound number leads to the verify-code dialog; without one the bind dialog opens
            // with BindMobileDialog.FROM_ACCOUNT.
            if(!UserHelper.userInfo?.mobile.isNullOrEmpty()){
                DialogUtils.showVerifyCodeDialog(mActivity)
            }else{
                DialogUtils.showBindMobileDialog(mActivity,BindMobileDialog.FROM_ACCOUNT)
            }
            dismissAllowingStateLoss()
        }
        //已实名的不要关联事件
        if (UserHelper.userInfo?.isRealName() != true) {
            setClickListener("mw_ll_real_name") {
                if (UserHelper.userInfo?.isRealNaming() == true) {
                    showToast("实名认证中，请耐心等待结果")
                } else {
                    // Dismisses before showing the next dialog, unlike the other rows, which show
                    // first and then dismiss.
                    dismissAllowingStateLoss()
                    DialogUtils.showRealNameDialog(
                        mActivity,
                        SmallUsername(
                            UserHelper.smallUserInfo?.app_uid ?: "",
                            UserHelper.smallUserInfo?.username ?: ""
                        ), RealNameDialog.FROM_ACCOUNT
                    )
                }
            }
        }
        setClickListener("ll_tv_modify_pwd") {
            // Picks showModifyPwdByMobileDialog when no password is set, otherwise
            // showModifyPwdDialog.
            if (!Constant.HAS_SET_PWD) {
                DialogUtils.showModifyPwdByMobileDialog(mActivity)
            } else {
                DialogUtils.showModifyPwdDialog(mActivity)
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * 跳转魔玩应用
     * */
    private fun launchApp(){
        // Config.IS_TO_MWSY chooses which of two package names to check for.
        val packageName = if(Config.IS_TO_MWSY) "com.shanling.mwgame" else "com.shanling.mwzs"
        if(AppUtils.checkAppInstalled(mActivity,packageName)){
            AppUtils.launchApp(mActivity,packageName)
        }else{
            // 未安装时打开网页
            AppUtils.toWeb(mActivity,SdkRepositoryInterface.getInstance().box_url)
        }
    }

    override fun onBackPressed() {
        // Opens the float home dialog before handing over to the base back handling.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
