/*
 * Shows a dialog that presents at most one notice taken from the cached small user info, trying
 * three notice kinds in a fixed priority order. initView takes the first branch that applies: the
 * type-2 notice list, then the type-1 rebate notice when a stored preference allows it, then the
 * type-3 notice list; if none applies, the dialog closes itself. For the two list kinds, ids read
 * from preferences are skipped, and the first unseen notice is recorded and loaded as styled HTML
 * into the web view. Showing a type-3 notice also sends a signed read report to the server.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.NoticeEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.MaxHeightWebView

class NoticeDialog : BaseDialog() {

    companion object {
        /**
         * Put in front of the notice HTML so every p element gets this text colour.
         */
        const val WEB_STYLE = "<style>p {color:#929292;} </style>"

        fun newInstance(): NoticeDialog {
            val dialog = NoticeDialog()
            return dialog
        }
    }

    /**
     * Returns false to BaseDialog; in this class the dialog is closed through
     * dismissAllowingStateLoss.
     */
    override fun getCancelAble() = false

    /**
     * Each view is looked up by its resource name the first time it is used.
     */
    private val webView: MaxHeightWebView by lazy { findView("mw_webView") }
    private val tvTitle: TextView by lazy { findView("mw_tv_notice_title") }
    private val viewPlaceHolder: View by lazy { findView("mw_placeholder") }

    private val checkBox: CheckBox by lazy { findView("mw_cb") }
    private val tvKf: TextView by lazy { findView("mw_tv_kf") }
    private val tvNoticeContent1: TextView by lazy { findView("mw_tv_notice1_content") }
    private val tvOk: TextView by lazy { findView("mw_tv_ok") }

    override fun getLayoutName(): String = "mw_notice"

    override fun getDialogWidth(): Int {
        // SCREEN_TYPE 1 sizes the width from the screen height and any other type from the screen
        // width; with a height of 1080 px the first case gives (1080 * 0.53).toInt() = 572.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenHeight() * 0.53f).toInt()
        } else {
            (SdkConstants.getScreenWidth() * 0.85f).toInt()
        }
    }

    private fun centerParagraphs(str: String): String {
        // Adds the margin style to every "<p" prefix, so "<p>Hi</p>" becomes "<p style=\"margin:0
        // auto;\">Hi</p>".
        return str.replace("<p", "<p style=\"margin:0 auto;\"")
    }

    private fun initWebView() {
        // The web view height is capped at 300 dp only when SCREEN_TYPE is 2.
        if (SdkConstants.SCREEN_TYPE == 2) {
            webView.maxHeight = ScreenUtils.dp2px(mActivity, 300f)
        }
        webView.initSetting()
    }

    override fun initListener() {
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        // Overrides the label from the layout. The view becomes visible only at the end of
        // initView.
        findView<TextView>("mw_tv_ok").text = "联系客服"
        setClickListener("mw_tv_ok") {
            DialogUtils.showKfDialog(mActivity, true)
        }
    }

    override fun initData() {
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        initWebView()
        val smallUserInfoEntity = UserHelper.smallUserInfo
        // The type-2 list has priority over the other two notice kinds.
        if (smallUserInfoEntity?.isShowNotice2Dialog() == true) {
            Logger.d("notice_isShowNotice2Dialog")
            val notice2List = smallUserInfoEntity.notice_info2
            if (notice2List != null) {
                // Stored ids are joined with underscores, so "3_7" gives ["3", "7"] and notices 3
                // and 7 are skipped.
                val ids = PreferencesHelper.getNotice2Ids().split("_")
                Log.i("notice_info2", "$ids")
                // keep only notices whose id has not been shown yet
                val unseenNotices = ArrayList<NoticeEntity>()
                notice2List.forEach {
                    if (!ids.contains(it.id)) {
                        unseenNotices.add(it)
                    }
                }
                // When every notice has already been seen, nothing is loaded, but control still
                // falls through to tvOk.visible().
                if (unseenNotices.isNotEmpty()) {
                    // Only the first unseen notice is shown per opening. Its id goes to
                    // preferences before the notice is displayed.
                    PreferencesHelper.setNotice2Ids(unseenNotices[0].id)
                    tvTitle.text = unseenNotices[0].title
                    webView.loadDataWithBaseURL(
                        null,
                        WEB_STYLE + centerParagraphs(unseenNotices[0].content),
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            }
        } else if (smallUserInfoEntity?.notice_info1 != null && PreferencesHelper.isShowNotice1()) {
            // This branch runs only when no type-2 dialog is due, notice_info1 exists and the
            // preference still allows it.
            Logger.d("notice_showInitNotice1")
            viewPlaceHolder.gone()
            checkBox.visible()
            tvKf.visible()
            tvNoticeContent1.visible()
            // The inverse is stored, so ticking the box turns off this notice for later openings.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                PreferencesHelper.setShowNotice1(!isChecked)
            }
            tvTitle.text = "${UserHelper.userInfo?.game_name}返利申请提醒"
            tvNoticeContent1.text = Html.fromHtml(smallUserInfoEntity?.notice_info1?.content.toString())
            tvKf.setOnClickListener {
                AppUtils.toQQChat(mActivity, smallUserInfoEntity.notice_info1?.qq.toString())
            }
            // Returns before tvOk.visible(), so this branch does not show the ok view.
            return
        } else if (smallUserInfoEntity?.isShowNotice3Dialog() == true) {
            val notice3List = smallUserInfoEntity.notice_info3
            if (notice3List != null) {
                val ids = PreferencesHelper.getNotice3Ids().split("_")
                Log.i("notice_info3", "$ids")
                // keep only notices whose id has not been shown yet
                val unseenNotices = ArrayList<NoticeEntity>()
                notice3List.forEach {
                    if (!ids.contains(it.id)) {
                        unseenNotices.add(it)
                    }
                }
                if (unseenNotices.isNotEmpty()) {
                    // Reports the notice as read before its id is stored and its content is shown.
                    readActivity(unseenNotices[0].id)
                    PreferencesHelper.setNotice3Ids(unseenNotices[0].id)
                    tvTitle.text = unseenNotices[0].title
                    webView.loadDataWithBaseURL(
                        null,
                        WEB_STYLE + centerParagraphs(unseenNotices[0].content),
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            }
        } else {
            // With nothing to show, the dialog closes right away.
            dismissAllowingStateLoss()
            return
        }
        tvOk.visible()
    }

    private fun readActivity(id: String) {
        // The query pairs are in key order and the client key is appended with no separator. If
        // uid is null, the text "null" ends up in the signed string.
        val str =
            "appid=${SdkConstants.APP_ID}&target_id=${id}&type=1&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        val sign = MD5Util.getMD5(str)
        // Sends the report silently, with no loading dialog and no error toast, and the response
        // is not used here.
        request(
            RetrofitClient.api.readActivity(target_id = id, type = 1, sign = sign),
            isShowDialog = false,
            isShowErrorToast = false
        )
    }


}
