/*
 * Shows the signed-in user's gift packs in a paged list with optional category tabs, and lets the
 * user claim a gift code or copy one already claimed. initView wires the list, the paging callback
 * and a broadcast receiver, and then initData loads page 1. getGiftList fills the shared
 * mGiftDataList, which GiftAdapter reads directly, so each change to that list is followed by
 * notifyDataSetChanged. currentPage and mType are the paging and tab state that every list request
 * reads. A gift claimed elsewhere arrives through the receiver and updates the matching entry's
 * card. The receiver is registered in initView and unregistered in onDestroyView.
 */
package com.belnotra.sysdk.ui.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView
import java.text.NumberFormat

class GiftListDialog : BaseDialog() {
    companion object {
        /** The sign of getGift for this gift, also used by GiftDetailDialog. */
        internal fun getGiftSign(pid: String): String {
            // Joins the fields in a fixed order, appends CLIENT_KEY with no separator, and hashes
            // the whole string with MD5. Changing the order, a field name or the key changes the
            // sign. A null userInfo makes StringBuilder append the text "null" for uid and
            // username.
            val param = StringBuilder()
            param.append("appid=").append(SdkConstants.APP_ID)
                .append("&channel=").append(SdkConstants.getChannelId())
                .append("&uid=").append(UserHelper.userInfo?.uid)
                .append("&username=").append(UserHelper.userInfo?.username)
                .append("&pid=").append(pid)
                .append("&machine_code=").append(DeviceConstant.machineCode)
                .append(SdkConstants.CLIENT_KEY)
            return MD5Util.md5(param.toString())
        }
    }

    private val mwListView by lazy { findView<LoadMoreListView>("mw_listView") }
    private val mTvState by lazy { findView<TextView>("mw_tv_state") }
    private val mLlTab by lazy { findView<LinearLayout>("ll_tab") }

    /**
     * This is the same list instance that GiftAdapter reads, so it must be changed in place and
     * never reassigned.
     */
    private val mGiftDataList = arrayListOf<GiftEntity>()
    private val mGiftAdapter by lazy { GiftAdapter(mGiftDataList) }

    /**
     * The next page to request. It moves forward only after a page comes back non-empty and goes
     * back to 1 on a tab switch.
     */
    private var currentPage = 1
    /**
     * The selected category type, sent with every list request. A tab click changes it.
     */
    private var mType = 1

    /**
     * Sets the received card on the entry whose id equals the broadcast pid, so its row switches
     * from claim to copy. Non-matching entries are left unchanged.
     */
    private val mGetGiftReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.action == "gift_get_success_action") {
                    val pid = intent.getStringExtra("pid")
                    val card = intent.getStringExtra("card")
                    for (giftEntity in mGiftDataList) {
                        if (giftEntity.id == pid) {
                            giftEntity.card = card
                            mGiftAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutName(): String {
        return "mw_gift_list"
    }

    override fun initView() {
        findView<LinearLayout>("mw_ll_content").background = ContextCompat.getDrawable(
            mActivity, ResourceUtils.getDrawableId(
                mActivity, "mw_shape_dialog_gift_list_bg"
            )
        )
        findView<FrameLayout>("mw_fl_title").background = ContextCompat.getDrawable(
            mActivity, ResourceUtils.getDrawableId(
                mActivity, "mw_shape_gift_title_bg"
            )
        )
        mwListView.adapter = mGiftAdapter
        findView<TextView>("mw_tv_title").text = "福利礼包"
        findView<TextView>("mw_tv_state").text = "暂无礼包"
        // Each load-more request asks for currentPage, which the last non-empty success has
        // already moved forward.
        mwListView.setOnLoadMoreListener(object : LoadMoreListView.OnLoadMoreListener {
            override fun onLoadMore() {
                getGiftList()
            }
        })
        // Opens the detail dialog for the tapped gift's id and then closes this list.
        mwListView.setOnItemClickListener { parent, view, position, id ->
            DialogUtils.showGiftDetailDialog(mActivity, mGiftDataList[position].id)
            dismissAllowingStateLoss()
        }
        val intentFilter = IntentFilter("gift_get_success_action")
        // Registered on the activity, so onDestroyView has to unregister it.
        mActivity.registerReceiver(mGetGiftReceiver, intentFilter)
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun initData() {
        // Page 1 is requested first, then the read report is sent.
        getGiftList()
        // 阅读礼包
        readGift()
    }

    override fun onBackPressed() {
        // 显示浮窗主页
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * Resets paging so the next load replaces the list instead of adding to it.
     */
    private fun onRefresh() {
        currentPage = 1
        getGiftList()
    }

    /**
     * 获取礼包列表
     */
    private fun getGiftList() {
        // The sign covers page and a fixed system value, so it is rebuilt on every call with the
        // current page.
        val param = StringBuilder()
        param.append("appid=").append(SdkConstants.APP_ID)
            .append("&channel=").append(SdkConstants.getChannelId())
            .append("&uid=").append(UserHelper.userInfo?.uid)
            .append("&username=").append(UserHelper.userInfo?.username)
            .append("&system=").append("1")
            .append("&machine_code=").append(DeviceConstant.machineCode)
            .append("&page=").append(currentPage)
            .append(SdkConstants.CLIENT_KEY)
        val call = RetrofitClient.api.getGiftList(
            currentPage,
            sign = MD5Util.md5(param.toString()),
            type = mType
        )
        // A failed first page shows a tap-to-retry state that calls this method again. A failed
        // later page only marks the load-more footer as failed. Both paths end the loading state.
        // The blocking progress dialog is shown only for page 1.
        request(call, errorBlock = {
            if (currentPage > 1) {
                mwListView.loadMoreError()
            } else {
                mTvState.visibility = View.VISIBLE
                mTvState.text = "加载失败，点我重试"
                mTvState.setOnClickListener { getGiftList() }
            }
            mwListView.setLoadCompleted()
        }, isShowDialog = currentPage <= 1, success = {
            if (it.classify.size > 1) {
                // Tabs are built only when more than one category comes back, and only once, while
                // mLlTab has no children. Later pages and refreshes keep the existing tabs and
                // their selection.
                if (mLlTab.childCount <= 0) {
                    val listContent = ArrayList<View>()
                    val listTv = ArrayList<View>()
                    it.classify.forEachIndexed { index, entity ->
                        val tab = LayoutInflater.from(mActivity).inflate(
                            ResourceUtils.getLayoutId(
                                mActivity, "mw_item_gift_tab"
                            ), null
                        )
                        val tvName = tab.findView<TextView>("mw_tv_name")
                        val llContent = tab.findView<LinearLayout>("mw_ll_content")
                        listContent.add(llContent)
                        listTv.add(tvName)
                        val redPoint = tab.findView<View>("mw_red_point")
                        tvName.text = entity.name
                        redPoint.setVisibleOrGone(!entity.isRead)
                        // The first tab starts selected.
                        if (index == 0) {
                            tvName.isSelected = true
                            llContent.isSelected = true
                        }
                        mLlTab.addView(tab)
                        tvName.setOnClickListener {
                            // A tap on the tab that is already selected does nothing. Otherwise
                            // the other tabs are deselected, this tab's red point is hidden, mType
                            // is switched and the list reloads from page 1.
                            if (mType != entity.type) {
                                for (view in listContent) {
                                    view.isSelected = false
                                }
                                for (view in listTv) {
                                    view.isSelected = false
                                }
                                llContent.isSelected = true
                                tvName.isSelected = true
                                redPoint.gone()
                                mType = entity.type
                                mwListView.hideLoadMoreAllView()
                                onRefresh()
                            }
                        }
                    }
                }
            }
            mwListView.setLoadCompleted()
            mTvState.visibility = View.GONE
            val list = it.list
            if (list != null && list.isNotEmpty()) {
                // Page 1 replaces the old entries and later pages are appended. For example, 10
                // gifts on page 1 set currentPage to 2, and the next scroll then requests page 2.
                if (currentPage <= 1) mGiftDataList.clear()
                mGiftDataList.addAll(list)
                mGiftAdapter.notifyDataSetChanged()
                currentPage++
            } else if (currentPage <= 1) {
                // A tab with no gifts must not keep showing the last tab's gifts.
                mGiftDataList.clear()
                mGiftAdapter.notifyDataSetChanged()
                mTvState.text = "暂无礼包"
                mTvState.visibility = View.VISIBLE
                mTvState.setOnClickListener(null)
            } else mwListView.loadMoreEnd()
        })
    }

    /**
     * 阅读礼包
     */
    private fun readGift() {
        val floatView = FloatViewManager.getInstance().getFloatView()
        val redPointEntity = floatView.getRedPointEntity()
        // The read report is sent only when the float view has a positive new_package_id.
        if (redPointEntity != null && redPointEntity.new_package_id > 0) {
            val param = StringBuilder()
            param.append("appid=").append(SdkConstants.APP_ID)
                .append("&target_id=").append(redPointEntity.new_package_id)
                .append("&type=").append("3")
                .append("&uid=").append(UserHelper.userInfo?.uid)
                .append(SdkConstants.CLIENT_KEY)
            val call = RetrofitClient.api.readActivity(
                target_id = redPointEntity.new_package_id.toString(),
                type = 3,
                sign = MD5Util.getMD5(param.toString())
            )
            // Resetting new_package_id to 0 on success stops the same id from being reported the
            // next time the dialog opens.
            request(call, null, false, false, { redPointEntity.new_package_id = 0 })
        }
    }


    /**
     * Reads the dialog's list by reference, so getCount and getView always reflect the current
     * mGiftDataList.
     */
    inner class GiftAdapter(private val giftList: List<GiftEntity>) : BaseAdapter() {

        override fun getCount(): Int {
            return giftList.size
        }

        override fun getItem(position: Int): GiftEntity {
            return giftList[position]
        }

        override fun getItemId(position: Int): Long {
            // The row position is used as the id, so ids are not stable across refreshes.
            return position.toLong()
        }

        /**
         * Recycles rows through a VHolder kept in the view's tag. New rows look up their child
         * views once, and reused rows get theirs back from the tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: VHolder
            if (null == convertView) {
                holder = VHolder()
                convertView = LayoutInflater.from(mActivity).inflate(
                    ResourceUtils.getLayoutId(
                        mActivity, "mw_item_gift"
                    ), parent, false
                )
                holder.tvName = convertView.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_gift_name"))
                holder.tvContent =
                    convertView.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_gift_content"))
                holder.tvProgress = convertView.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_progress"))
                holder.tvGet = convertView.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_get"))
                holder.pbGift = convertView.findViewById(ResourceUtils.getViewId(mActivity, "mw_pb_gift"))
                holder.llGiftProgress =
                    convertView.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_gift_progress"))
                holder.tvGiftCode = convertView.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_gift_code"))
                holder.llGiftCode = convertView.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_gift_code"))
                convertView.tag = holder
            } else {
                holder = convertView.tag as VHolder
            }
            val entity = giftList[position]
            holder.tvName?.text = entity.pack_name
            holder.tvContent?.text = entity.pack_abstract
            // Shows the remaining share. For example, 200 total with 50 used gives 150/200, which
            // is "75%". A total of 0 gives "0%" without dividing.
            holder.tvProgress?.text =
                if (entity.pack_counts == 0) "0%" else getPercentStr(
                    entity.pack_counts - entity.pack_used_counts,
                    entity.pack_counts
                )
            Logger.i("card", entity.card ?: "")
            // A non-empty card switches the row from claim mode to copy mode: the code row
            // appears, the progress row hides, and the button turns white on solid blue. Without a
            // card, the button has blue text on a blue outline.
            holder.llGiftCode?.visibility = if (entity.card?.isNotEmpty() == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            holder.tvGiftCode?.text = "礼包码：" + entity.card
            holder.llGiftProgress?.visibility = if (entity.card?.isNotEmpty() == true) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The bar uses the same remaining-over-total values as the percentage text.
            holder.pbGift?.max = entity.pack_counts
            holder.pbGift?.progress = entity.pack_counts - entity.pack_used_counts
            holder.tvGet?.text = if (entity.card?.isNotEmpty() == true) {
                "复制"
            } else {
                "领取"
            }
            holder.tvGet?.setTextColor(
                ContextCompat.getColor(
                    mActivity, ResourceUtils.getColorId(
                        mActivity,
                        if (entity.card?.isNotEmpty() == true) {
                            "mw_white"
                        } else {
                            "mw_blue"
                        }
                    )
                )
            )
            holder.tvGet?.background = ContextCompat.getDrawable(
                mActivity, ResourceUtils.getDrawableId(
                    mActivity,
                    if (entity.card?.isNotEmpty() == true) {
                        "mw_shape_solid_blue_4"
                    } else {
                        "mw_shape_stroke_blue_6"
                    }
                )
            )
            // The click listener is set again on every bind, so a recycled button always acts on
            // the row it currently shows.
            holder.tvGet?.setOnClickListener { getGift(position, giftList[position]) }
            return convertView
        }

        /**
         * NumberFormat with no fraction digits rounds to a whole number. For example, 1 of 3 gives
         * 33.33, which is shown as "33%".
         */
        private fun getPercentStr(num: Int, total: Int): String {
            val format = NumberFormat.getInstance()
            format.maximumFractionDigits = 0
            val percent = (num.toDouble() / total.toDouble()) * 100
            return format.format(percent) + "%"
        }

        /**
         * 获取礼包
         */
        fun getGift(position: Int, giftEntity: GiftEntity) {
            // A user without a bound mobile is sent to the bind-mobile dialog and this dialog
            // closes. No request is made.
            if (UserHelper.userInfo?.mobile?.isNotEmpty() != true) {
                showToast("请先绑定手机，再领取礼包")
                DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_GIFT_LIST)
                dismissAllowingStateLoss()
                return
            }
            // A gift that already has a card is only copied again. No new claim is sent.
            if (giftEntity.card?.isNotEmpty() == true) {
                giftEntity.card?.copyToClipboard(mActivity)
                return
            }
            val call = RetrofitClient.api.getGift(
                pid = giftEntity.id, sign = getGiftSign(giftEntity.id)
            )
            // The success value is the card string. It is copied, stored on the entry at position,
            // and the list is redrawn so the row shows copy mode.
            request(call, success = {
                it.copyToClipboard(mActivity)
                mGiftDataList[position].card = it
                mGiftAdapter.notifyDataSetChanged()
            })
        }

        /**
         * Every field is nullable and filled when the row is inflated, so getView reads them with
         * safe calls.
         */
        inner class VHolder {
            var tvName: TextView? = null
            var tvContent: TextView? = null
            var tvProgress: TextView? = null
            var tvGet: TextView? = null
            var tvGiftCode: TextView? = null
            var pbGift: ProgressBar? = null
            var llGiftProgress: LinearLayout? = null
            var llGiftCode: LinearLayout? = null

        }
    }

    override fun getDialogHeight(): Int {
        // The height is 320dp, converted to pixels for the current screen density.
        return ScreenUtils.dp2px(mActivity, 320F)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the receiver that initView registered, once each time the view is destroyed.
        mActivity.unregisterReceiver(mGetGiftReceiver)
    }
}
