/*
 * Shows one gift pack by its pid and lets the user claim it or copy a code already held.
 * getGiftDetail loads the pack, fills the views and keeps the result in mGiftEntity. getGift then
 * either requires a bound mobile, copies an existing card, or claims a new one. Back returns to
 * the gift list.
 */
package com.belnotra.sysdk.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.squareup.picasso.Picasso

/**
 * 礼包详情与领取
 */
class GiftDetailDialog : BaseDialog() {

    companion object {
        private const val KEY_PID = "pid"

        /**
         * The pid travels in the arguments bundle; a missing value reads as an empty string.
         */
        fun newInstance(id: String): GiftDetailDialog {
            return GiftDetailDialog().apply {
                arguments = Bundle().apply { putString(KEY_PID, id) }
            }
        }
    }

    private val pid: String by lazy { arguments?.getString(KEY_PID) ?: "" }
    private val mTvState: TextView by lazy { findView("mw_tv_state") }
    private val mTvGet: TextView by lazy { findView("mw_tv_get") }
    private val mTvGiftCode: TextView by lazy { findView("mw_tv_gift_code") }
    private var mGiftEntity: GiftEntity? = null

    override fun getLayoutName() = "mw_gift_detail"

    override fun getDialogHeight() = ScreenUtils.dp2px(mActivity, 320f)

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        mTvGet.setOnClickListener { getGift() }
    }

    override fun initData() {
        getGiftDetail()
    }

    private fun getGiftDetail() {
        val username = UserHelper.userInfo?.username ?: ""
        // The sign text fixes terminal_type at 2 and includes the username, which is empty when no
        // user is stored.
        val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&pid=$pid&terminal_type=2&username=$username${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.getGiftDetail(pid, sign = sign), {
            mTvState.visible()
            mTvState.text = "加载失败，点我重试"
            mTvState.setOnClickListener { getGiftDetail() }
        }) {
            mTvState.gone()
            mGiftEntity = it
            findView<TextView>("mw_tv_gift_name").text = it.pack_name
            // Remaining is total minus used, so 100 total with 30 used shows 70/100.
            findView<TextView>("mw_tv_progress").text = "剩余：${it.pack_counts - it.pack_used_counts}/${it.pack_counts}"
            findView<TextView>("mw_tv_gift_content").text = it.pack_abstract
            findView<TextView>("mw_tv_method").text = it.pack_method
            findView<TextView>("mw_tv_rule").text = it.pack_rule
            findView<TextView>("mw_tv_notice").text = it.pack_notice
            // The placeholder colour shows until the logo finishes loading.
            Picasso.with(mActivity).load(it.pack_logo)
                .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder"))
                .into(findView<ImageView>("mw_iv_logo"), null)
            showCard(it.card)
        }
    }

    private fun showCard(card: String?) {
        // A card counts only when it is non-null and non-empty. The button then reads as copy
        // rather than claim.
        val hasCard = card?.isNotEmpty() == true
        mTvGiftCode.setVisibleOrGone(hasCard)
        mTvGiftCode.text = "礼包码：$card"
        mTvGet.text = if (hasCard) "复制" else "领取"
    }

    /**
     * 领取礼包，已领取则复制礼包码
     */
    private fun getGift() {
        val entity = mGiftEntity ?: return
        // Without a bound mobile, the user is sent to BindMobileDialog with this pid and this
        // dialog closes.
        if (UserHelper.userInfo?.mobile?.isNotEmpty() != true) {
            showToast("请先绑定手机，再领取礼包")
            DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_GIFT_DETAIL, pid)
            dismissAllowingStateLoss()
            return
        }
        if (entity.card?.isNotEmpty() == true) {
            entity.card.copyToClipboard(mActivity)
            return
        }
        // On success the new code is copied, stored on the entity so that a second tap copies
        // instead of claiming again, and shown on screen.
        request(RetrofitClient.api.getGift(pid = pid, sign = GiftListDialog.getGiftSign(pid)), success = {
            it.copyToClipboard(mActivity)
            entity.card = it
            showCard(it)
            // 通知礼包列表更新礼包码
            mActivity.sendBroadcast(Intent("gift_get_success_action").putExtra("pid", pid).putExtra("card", it))
        })
    }

    /**
     * Opens the gift list before closing, so back returns to the list.
     */
    override fun onBackPressed() {
        DialogUtils.showGiftListDialog(mActivity)
        super.onBackPressed()
    }
}
