/*
 * Fetches the help question groups and builds a two-level list inside a dialog. Each group row
 * gets a name, a logo loaded through Picasso and a container of entry rows. Tapping an entry with
 * exactly one child swaps the list for a WebView showing that child's HTML. Tapping any other
 * entry toggles its group's entry container. The showDetail flag ties the click handler to
 * onBackPressed, so back first returns from the detail page to the list and only then closes the
 * dialog.
 */
package com.belnotra.sysdk.ui.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.AppRetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.squareup.picasso.Picasso

/**
 * 常见问题弹窗
 */
class QuestionDialog : BaseDialog() {

    /**
     * Parent that receives one inflated group row per fetched item, in response order.
     */
    internal val mLlContent by lazy { findView<LinearLayout>("mw_ll_content") }

    internal val tvTitle by lazy { findView<TextView>("mw_tv_title") }

    internal val tvState by lazy { findView<TextView>("mw_tv_state") }

    internal val webView by lazy { findView<WebView>("mw_webView") }

    internal val scrollView by lazy { findView<ScrollView>("mw_scrollView") }

    internal val tvKf by lazy { findView<TextView>("mw_tv_kf") }

    /**
     * Set only when the WebView detail is showing; onBackPressed reads it to decide between
     * restoring the list and closing.
     */
    private var showDetail = false

    override fun getLayoutName() = "mw_question"

    /**
     * When SCREEN_TYPE is 1, width is taken from screen height and height from screen width; e.g.
     * a screen height of 2000 gives a width of 1060.
     */
    override fun getDialogWidth() = if (SdkConstants.SCREEN_TYPE == 1) (SdkConstants.getScreenHeight() * 0.53f).toInt() else (SdkConstants.getScreenWidth() * 0.9f).toInt()
    override fun getDialogHeight() = if (SdkConstants.SCREEN_TYPE == 1) (SdkConstants.getScreenWidth() * 0.9f).toInt() else (SdkConstants.getScreenHeight() * 0.5f).toInt()

    /**
     * 给段落加上统一的外边距
     */
    internal fun String.addParagraphMargin() = replace("<p", "<p style=\"margin:4px auto;\"")

    /**
     * JavaScript is enabled so loaded HTML can run scripts; pinch zoom stays on while the
     * on-screen zoom buttons are hidden.
     */
    override fun initView() {
        webView.apply {
            settings?.apply {
                javaScriptEnabled = true
                setSupportZoom(true) //支持缩放
                builtInZoomControls = false
                displayZoomControls = false
            }
        }
    }

    /**
     * Rows are only appended and never cleared, so each call to this method adds a further copy of
     * the list.
     */
    override fun initData() {
        request(AppRetrofitClient.api.getQuestionData()) {
            // An empty result shows the state text and skips the loop below, leaving the content
            // container empty.
            if (it.isEmpty()) {
                tvState.visible()
            }
            it.forEachIndexed { index, bean ->
                val mRootView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_question"), null)
                mRootView.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_qu_name"))!!.text = bean.name
                val mRightLayout = mRootView.findViewById<LinearLayout>(ResourceUtils.getViewId(mActivity, "mw_ll_right_content"))!!
                Picasso.with(mActivity)
                        .load(bean.img)
                        .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder"))
                        .into(mRootView.findViewById<ImageView>(ResourceUtils.getViewId(mActivity, "mw_iv_logo")), null)
                bean.list.forEachIndexed { i, middleBean ->
                    val itemRightView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_question_right"), null)
                    itemRightView.findViewById<TextView>(ResourceUtils.getViewId(mActivity, "mw_tv_name"))!!.text = middleBean.name
                    // The divider is hidden under the last entry of a group to separate groups
                    // cleanly.
                    itemRightView.findViewById<View>(ResourceUtils.getViewId(mActivity, "mw_div"))!!.visibility = if (i == bean.list.size - 1) View.GONE else View.VISIBLE
                    // In the last group every entry keeps its divider, including the final one,
                    // overriding the rule above.
                    if (index == it.size - 1)
                        itemRightView.findViewById<View>(ResourceUtils.getViewId(mActivity, "mw_div"))!!.visibility = View.VISIBLE
                    // Each listener captures its own middleBean and group container, so clicks act
                    // on that entry's data only.
                    itemRightView.setOnClickListener { _ ->
                        if (middleBean.list.size == 1) {
                            showDetail = true
                            //只有一个子节点，显示详情
                            val childOne = middleBean.list[0]
                            tvTitle.text = childOne.name
                            scrollView.gone()
                            webView.visible()
                            tvKf.gone()
                            // A null content loads an empty page; addParagraphMargin adds a 4px
                            // margin to every paragraph tag before loading.
                            webView.loadDataWithBaseURL(null, childOne.content?.addParagraphMargin()
                                    ?: "", "text/html", "utf-8", null)
                            return@setOnClickListener
                        }
                        //大于1个展开item
                        if (mRightLayout.visibility == View.VISIBLE) {
                            mRightLayout.gone()
                        } else {
                            mRightLayout.visible()
                        }
                    }
                    mRightLayout.addView(itemRightView, MATCH_PARENT, WRAP_CONTENT)
                }
                mLlContent.addView(mRootView, MATCH_PARENT, WRAP_CONTENT)
            }
        }
    }

    /**
     * Back goes through onBackPressed so the detail-or-close logic applies, while the dismiss
     * button closes directly without showing the floating dialog.
     */
    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity, true)
        }
    }

    override fun onBackPressed() {
        if (showDetail) {
            showDetail = false
            webView.gone()
            scrollView.visible()
            tvKf.visible()
            tvTitle.text = "帮助与反馈"
            // Loading an empty page clears the previous answer so it does not flash the next time
            // the detail is shown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            return
        }
        //显示悬浮球
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
