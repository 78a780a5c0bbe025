/*
 * Shows a small banner with the current username, placed near the top of the screen. After two
 * seconds it closes itself and hands over to the small username dialog. initData schedules the
 * close on a handler, and onDestroyView clears it. onStart applies the animation style and shifts
 * the window down from the top.
 */
package com.belnotra.sysdk.ui.login

import android.os.Handler
import android.view.Gravity
import android.widget.TextView
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils

class LoginSuccessDialog : BaseDialog() {

    override fun initListener() {}

    override fun getLayoutName(): String {
        return "mw_login_success"
    }

    /**
     * The handler is bound to the Looper of the thread that constructs the dialog.
     */
    private val handler = Handler()

    override fun initData() {
        // Auto-closes after 2000 ms; the overridden dismissAllowingStateLoss then opens the small
        // username dialog. A dialog destroyed before then drops the pending close.
        handler.postDelayed({ dismissAllowingStateLoss() }, 2000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    override fun initView() {
        val tv = findView("mw_tv_username") as TextView
        // With no stored user this sets null, which a TextView shows as empty text.
        tv.text = UserHelper.userInfo?.username
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setWindowAnimations(
                    ResourceUtils.getStyleId(
                        mActivity,
                        "mw_style_login_success"
                    )
                )
                val layout = window.attributes
                layout.gravity = Gravity.TOP
                // The offset is 5% of the screen height, so a 2000 px screen gives y = 100.
                layout.y = (ScreenUtils.getScreenHeight(mActivity) * 0.05f).toInt()
                window.attributes = layout
            }
        }
    }

    override fun getDialogWidth(): Int {
        return ScreenUtils.dp2px(ContextProvider.context, 180f)
    }

    override fun getCancelAble(): Boolean {
        return cancelAble
    }

    /**
     * The timed close goes through this override, so it always opens the username dialog after
     * dismissing.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        DialogUtils.showSmallUsernameDialog(mActivity)
    }

    /**
     * This is false, so the back button and outside taps cannot cancel the dialog.
     */
    private val cancelAble = false
}
