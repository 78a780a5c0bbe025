/*
 * Shows the signed-in user's recharge history as a paged list inside a dialog. initView binds the
 * adapter and wires the list's load-more callback to getPayList, and initData fetches the first
 * page. Each successful response appends rows to mPayDataList, which PayAdapter reads directly, so
 * the adapter is refreshed after every append. currentPage is shared state: it is used to build
 * both the request and its signature, and it only advances when a page returns rows. Failures and
 * empty results are shown in mTvState.
 */
package com.belnotra.sysdk.ui.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayHistoryEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView

/**
 * 展示充值记录
 */
class PayListDialog : BaseDialog() {
    private val mTvState by lazy { findView<TextView>("mw_tv_state") }
    private val mwListView by lazy { findView<LoadMoreListView>("mw_listView") }
    val mPayDataList = arrayListOf<PayHistoryEntity>()
    /**
     * Wraps the same list instance as mPayDataList, so appending there and then calling
     * notifyDataSetChanged is enough to show the new rows.
     */
    private val mPayAdapter by lazy { PayAdapter(mPayDataList) }
    /**
     * Next page to request, starting at 1; a failed or empty request leaves it unchanged, so a
     * retry asks for the same page again.
     */
    var currentPage = 1;

    override fun getLayoutName(): String = "mw_pay_list"

    override fun getDialogHeight(): Int = ScreenUtils.dp2px(mActivity, 280f)

    override fun initView() {
        mwListView.adapter = mPayAdapter
        mwListView.setOnLoadMoreListener {
            getPayList()
        }
    }

    override fun initListener() {
        // 点击返回，回到用户中心
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        // 点击关闭
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        getPayList()
    }

    private fun getPayList() {
        // The signature input is the query fields joined in a fixed order with the client key
        // appended without a separator, then MD5-hashed below; a null uid becomes the text "null"
        // through the string template.
        val signStr = "appid=${SdkConstants.APP_ID}&uid=${UserHelper.userInfo?.uid}&page=$currentPage${SdkConstants.CLIENT_KEY}"
        val apiService = RetrofitClient.api
        // A failure on the first page shows a tappable retry message in place of the list, while a
        // failure on a later page is reported to the list footer; isShowDialog is true only for
        // the first page.
        request(
                apiService.getPayList(page = currentPage, sign = MD5Util.md5(signStr)),
                errorBlock = {
                    if (currentPage > 1) {
                        // 加载下一页失败
                        mwListView.loadMoreError()
                    } else {
                        mTvState.visibility = View.VISIBLE
                        mTvState.text = "加载失败，点我重试"
                        mTvState.setOnClickListener { getPayList() }
                    }
                },
                isShowDialog = currentPage <= 1,
                success = {
                    mwListView.setLoadCompleted()
                    mTvState.visibility = View.GONE
                    if (it.list.isNotEmpty()) {
                        currentPage++
                        mPayDataList.addAll(it.list)
                        mPayAdapter.notifyDataSetChanged()
                        // A page with fewer than two rows is treated as the last one: one row ends
                        // paging, while ten rows leave load-more enabled.
                        if (it.list.size < 2) {
                            mwListView.loadMoreEnd()
                        }
                    } else if (currentPage <= 1) {
                        // An empty first page shows a static message and removes the retry click
                        // set by the error path.
                        mTvState.text = "暂无充值记录"
                        mTvState.visibility = View.VISIBLE
                        mTvState.setOnClickListener(null)
                    } else {
                        // An empty later page just ends paging without changing the rows already
                        // shown.
                        mwListView.loadMoreEnd()
                    }
                }
        )
    }

    override fun onBackPressed() {
        // Reopens the account dialog before the base handler closes this one.
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }

    inner class PayAdapter(private val payList: List<PayHistoryEntity>) : BaseAdapter() {

        override fun getCount(): Int = payList.size

        override fun getItem(position: Int): PayHistoryEntity = payList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val holder: VHolder
            var rowView: View? = convertView

            // Inflates the row and caches its views only when no recycled row is passed in;
            // otherwise it reuses the holder stored in the row's tag.
            if (rowView == null){
                holder = VHolder()
                rowView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_pay"), parent, false)
                holder.tvProduct = rowView.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_product"))
                holder.tvTime = rowView.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_time"))
                holder.tvMoney = rowView.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_money"))

                rowView.tag = holder
            }else{
                holder = rowView.tag as VHolder
            }

            holder.tvProduct?.text = payList[position].productNAME
            holder.tvTime?.text = payList[position].create_time
            holder.tvMoney?.text = "-" + payList[position].money
            return rowView!!
        }

        inner class VHolder{
            var tvProduct: TextView? = null
            var tvTime: TextView? = null
            var tvMoney: TextView? = null
        }

    }

}
