/*
 * Shows a customer-support dialog. Its contact rows are filled from a server request started in
 * initData. newInstance stores a show_role_info flag in the arguments, and initView reads it to
 * decide whether to reveal a button that fetches the player's role details and copies them as a
 * ready-made message. When the contact response arrives, each row whose value is null or empty is
 * hidden. Taps are wired to copy and open the chat app, open a QQ chat, or dial.
 */
package com.belnotra.sysdk.ui.login

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils

class KfDialog : BaseDialog() {
    override val styleName = "mw_style_dialog_custom"

    override fun initData() {
        getKFInfo()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { dismissAllowingStateLoss() }
    }

    override fun getLayoutName(): String {
        return "mw_kf"
    }

    override fun initView() {
        // A dialog created without arguments gets false here, so the role-info button is left as
        // the layout defines it.
        val showRoleInfo = arguments?.getBoolean("show_role_info") ?: false
        if (showRoleInfo) {
            val tv = findView("mw_tv_copy_role_info") as TextView
            tv.visibility = View.VISIBLE
            setClickListener("mw_tv_copy_role_info") {
                getRoleInfo()
            }
        }
    }

    //复制到系统粘贴板
    fun copyToClipboard(context: Context, content: String?) {
        val systemService =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        systemService.text = content
        showToast("已复制到粘贴板")
    }


    @SuppressLint("PrivateResource", "SetTextI18n")
    private fun getKFInfo() {
        // This runs only on a successful response. The click handlers capture this response
        // object, so taps use the values from the latest successful load.
        request(RetrofitClient.api.getKFInfo(), success = {
            (findView("mw_ll_qq") as LinearLayout).visibility =
                if (it.qq.isNullOrEmpty()) View.GONE else View.VISIBLE
            (findView("mw_ll_wechat") as LinearLayout).visibility =
                if (it.wechat.isNullOrEmpty()) View.GONE else View.VISIBLE
            (findView("mw_ll_mobile") as LinearLayout).visibility =
                if (it.mobile.isNullOrEmpty()) View.GONE else View.VISIBLE
            (findView("mw_tv_work_time") as TextView).visibility =
                if (it.work_time.isNullOrEmpty()) View.GONE else View.VISIBLE
            (findView("mw_tv_qq") as TextView).text = "客服QQ：${it.qq}"
            (findView("mw_tv_wechat") as TextView).text = "客服微信：${it.wechat}"
            (findView("mw_tv_mobile") as TextView).text = "客服电话：${it.mobile}"
            (findView("mw_tv_work_time") as TextView).text = it.work_time
            setClickListener("mw_tv_kf_wechat") { _ ->
                copyToClipboard(mActivity, it.wechat)
                // The chat app is opened by package name after the ID is copied, so the user can
                // paste it there.
                AppUtils.launchApp(mActivity, "com.tencent.mm")
            }
            setClickListener("mw_tv_kf_qq") { _ ->
                AppUtils.toQQChat(mActivity, it.qq)
            }
            setClickListener("mw_tv_kf_mobile") { _ ->
                AppUtils.toCallPhone(mActivity, it.mobile)
            }
        })
    }

    private fun getRoleInfo() {
        // Each field is interpolated directly, so a null field appears in the copied text as null.
        request(RetrofitClient.api.getRoleInfo(), success = {
            val roleInfo = "您好，我玩的游戏是《${it.game_name}》\n" +
                    "账号：${it.username}\n" +
                    "区服：${it.server_name}\n" +
                    "角色名：${it.role_name}\n" +
                    "角色id：${it.role_id}\n"
            roleInfo.copyToClipboard(mActivity)
        })
    }

    companion object {
        /**
         * This flag is the only argument initView reads.
         */
        fun newInstance(showRoleInfo: Boolean): KfDialog {
            val dialog = KfDialog()
            val args = Bundle()
            args.putBoolean("show_role_info", showRoleInfo)
            dialog.arguments = args
            return dialog
        }
    }
}
