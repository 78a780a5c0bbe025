/*
 * Loads rebate data and shows its rebate or VIP HTML in a WebView, switched by two tab labels.
 * getFanLi fills mFanLiEntity, and showTab returns early until that is set, so tab taps before
 * loading are ignored. Back reopens the float home dialog.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.belnotra.sysdk.entity.FanLiEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ScreenUtils

/**
 * 返利信息：游戏返利与VIP两页
 */
class FanLiDialog : BaseDialog() {

    private val mWebView: WebView by lazy { findView("mw_webView") }
    private val mTvState: TextView by lazy { findView("mw_tv_state") }
    private val mTvRebate: TextView by lazy { findView("mw_tv_rebate") }
    private val mTvVip: TextView by lazy { findView("mw_tv_vip") }
    private var mFanLiEntity: FanLiEntity? = null

    override fun getLayoutName() = "mw_fanli"

    override fun getDialogHeight() = ScreenUtils.dp2px(mActivity, 320f)

    override fun initView() {
        mWebView.initSetting()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_kf") { DialogUtils.showKfDialog(mActivity, true) }
        mTvRebate.setOnClickListener { showTab(true) }
        mTvVip.setOnClickListener { showTab(false) }
    }

    override fun initData() {
        getFanLi()
    }

    private fun getFanLi() {
        // On failure mTvState becomes a retry label that calls getFanLi again. On success the
        // label is hidden and its listener removed, and the rebate tab opens.
        request(RetrofitClient.api.getFanLi(), {
            mTvState.visible()
            mTvState.text = "加载失败，点我重试"
            mTvState.setOnClickListener { getFanLi() }
        }) {
            mTvState.gone()
            mTvState.setOnClickListener(null)
            mFanLiEntity = it
            showTab(true)
        }
    }

    private fun showTab(rebate: Boolean) {
        val entity = mFanLiEntity ?: return
        // Exactly one tab label is selected at a time.
        mTvRebate.isSelected = rebate
        mTvVip.isSelected = !rebate
        mWebView.visibility = View.VISIBLE
        // The HTML is loaded from the entity string with a null base URL, as text/html in utf-8.
        mWebView.loadDataWithBaseURL(null, if (rebate) entity.rebate else entity.vip, "text/html", "utf-8", null)
    }

    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
