package com.belnotra.sysdk.ui.user

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.ApiService
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ScreenUtils

class ActivityDetailDialog : BaseDialog() {
    /**
     * Resolved lazily by resource name from the inflated layout named by getLayoutName, so it is
     * only touched after the view exists.
     */
    private val tvActivityTitle: TextView by lazy { findView("mw_tv_activity_title") }
    private val tvTime: TextView by lazy { findView("mw_tv_time") }
    private val flWebView: FrameLayout by lazy { findView("fl_webView") }
    /**
     * Rebuilt on each render, whether from the local entity or from the server detail, and placed
     * at index 0 of flWebView after that container's old children are removed.
     */
    private var mWebView: WebView? = null
    // level对应的颜色
    private val levelColorMap: Map<Int, String> = mapOf(
        1 to "#cdFF7A00",
        2 to "#cd00DABF",
        3 to "#cdA870FF",
        4 to "#cd0092FF",
        5 to "#cdF7B500"
    )


    /**
     * newInstance is the expected way to build this dialog, because activityEntity reads its value
     * from the arguments bundle it fills.
     */
    companion object {
        const val WEB_STYLE = "<style>p {color:#666666;} </style>"
        fun newInstance(activityEntity: ActivityEntity): ActivityDetailDialog {
            val fragment = ActivityDetailDialog()
            val bundle = Bundle()
            bundle.putSerializable("activityEntity", activityEntity)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Reads the entity stored by newInstance; if the dialog was created without that bundle, the
     * cast of null to a non-null type throws on first access.
     */
    private val activityEntity by lazy { arguments?.getSerializable("activityEntity") as ActivityEntity }

    /**
     * Reopens the activity list dialog before the base class handles the back press. The back icon
     * goes through here too, while the dismiss button closes without reopening it.
     */
    override fun onBackPressed() {
        DialogUtils.showActivityDialog(mActivity)
        super.onBackPressed()
    }

    override fun initView() {
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity, true)
        }

    }

    /**
     * The read mark is always sent first. Entries with level 0 are shown straight from the
     * entity's own title, add_time and content, while every other level fetches the full detail
     * from the server.
     */
    override fun initData() {
        readActivity()
        if (activityEntity.level != 0) {
            getDetailInfo(activityEntity)
        } else {
            tvActivityTitle.text = activityEntity.title
            tvTime.text = "发布时间：" + activityEntity.add_time
            flWebView.removeAllViews()
            mWebView = WebView(mActivity)
            mWebView?.setVerticalScrollBarEnabled(false)
            mWebView?.initSetting()
            mWebView?.loadDataWithBaseURL(null, WEB_STYLE + adaptation(activityEntity.content), "text/html", "utf-8", null)
            flWebView.addView(mWebView, 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Plain string replacement adds an inline style to every tag opening that starts with these
     * prefixes, so content images are limited to the WebView width.
     */
    private fun adaptation(content: String): String {
        var content = content
        content = content.replace("<img", "<img style=\"display:        ;max-width:100%;\"")
        content = content.replace("<p", "<p style=\"margin:0 auto;\"")
        return content
    }

    private fun getDetailInfo(activityEntity: ActivityEntity) {
        // The signature is the MD5 of the query-style string with the client key appended
        // directly, with no separator between them.
        val signature: String = MD5Util.md5("appid=" + SdkConstants.APP_ID + "&activity_id=" + activityEntity.id + SdkConstants.CLIENT_KEY)
        // On success, add_time is treated as seconds and multiplied by 1000 before formatting. The
        // tag colour comes from levelColorMap, so for level 9, which has no entry, getShape
        // receives null.
        request(RetrofitClient.api.getActivityDetail(activityEntity.id, signature), success = {
            tvActivityTitle.visible()
            tvTime.visible()
            tvActivityTitle.text = it.title
            tvTime.text = if (it.level != 0) "发布时间：" + DateFormatUtils.formatTimeStamp(
                it.add_time.toLong() * 1000,
                "yyyy-MM-dd HH:mm:ss"
            ) else "发布时间：" + it.add_time
            val tvDetailTag = findView("mw_tv_detail_tag") as TextView
            tvDetailTag.setBackground(getShape(levelColorMap[it.level]))
            when (it.level) {
                1 -> tvDetailTag.text = "节日活动"
                2 -> tvDetailTag.text = "开服活动"
                3 -> tvDetailTag.text = "其它活动"
                4 -> tvDetailTag.text = "转游活动"
                5 -> tvDetailTag.text = "充值活动"
                9 -> tvDetailTag.text = "游戏攻略"
                else -> tvDetailTag.text = "公告"
            }
            flWebView.removeAllViews()
            mWebView = WebView(mActivity)
            mWebView?.setVerticalScrollBarEnabled(false)
            mWebView?.initSetting()

            mWebView?.loadDataWithBaseURL(null, WEB_STYLE + adaptation(it.content), "text/html", "utf-8", null)
            flWebView.addView(mWebView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })
    }

    /**
     * 获取shape
     */
    private fun getShape(colorString: String?): GradientDrawable {
        val drawable = GradientDrawable()
        // A null colour, which comes from any level outside 1 to 5, falls back to the fixed
        // default. For example, level 9 shows "游戏攻略" on this default colour.
        drawable.setColor(Color.parseColor(if (colorString == null) "#2D9E98" else colorString))
        drawable.cornerRadius = ScreenUtils.dp2px(mActivity, 2f).toFloat()
        return drawable
    }


    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }

    }

    override fun getLayoutName(): String = "mw_activity_detail"

    override fun getDialogHeight(): Int {
        // In landscape-type mode (SCREEN_TYPE 1) the height follows the screen width. For example,
        // a width of 1080 gives 918 pixels, and otherwise it is 55% of the screen height.
        return if (SdkConstants.SCREEN_TYPE == 1) (SdkConstants.getScreenWidth() * 0.85f).toInt() else (SdkConstants.getScreenHeight() * 0.55f).toInt()
    }


    /**
     * 阅读活动/资讯
     *
     */
    private fun readActivity() {
        // Level 0 entries are reported as type 1 and all others as type 2, matching the branch in
        // initData.
        val type = if (activityEntity.level != 0) 2 else 1
        val signature = MD5Util.getMD5("appid=" + SdkConstants.APP_ID + "&target_id=" + activityEntity.id + "&type=" + (type) + "&uid=" + UserHelper.userInfo?.uid + SdkConstants.CLIENT_KEY)
        // The entity and, when this is the new activity, the float view's red point are marked as
        // read before the request is sent, so the local state updates even if the request fails.
        activityEntity.set_read(1)
        // This only marks the float view's red point as read when its new_activity_id matches this
        // entity's id.
        FloatViewManager.getInstance().floatView.redPointEntity?.takeIf { activityEntity.id == it.new_activity_id.toString() }?.readActivity()
        request(RetrofitClient.api.readActivity(target_id = activityEntity.id, type = type, sign = signature), null, false, false, {
            // After the server confirms the read, the match is checked again and the float view's
            // new-info UI is refreshed.
            FloatViewManager.getInstance().floatView?.let {
                if (activityEntity.id.equals(it.redPointEntity.new_activity_id.toString())) {
                    it.redPointEntity.readActivity()
                    FloatViewManager.getInstance().floatView?.handleNewInfoUI()
                }
            }
        })
    }

}
