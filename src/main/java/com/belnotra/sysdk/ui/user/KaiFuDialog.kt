/*
 * Shows a dialog with a paged list of server-opening entries fetched from the network. initView
 * attaches the adapter and the load-more listener, and initData requests the first page. Each
 * successful non-empty response appends to the shared list, moves currentPage forward and
 * refreshes the adapter, which draws each row and highlights entries whose start time is today. A
 * failure on the first page turns the state label into a retry button; on later pages the list's
 * load-more error is shown instead.
 */
package com.belnotra.sysdk.ui.user

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.KaiFuEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.utils.TimeUtils
import com.belnotra.sysdk.widget.LoadMoreListView
import android.support.v4.content.ContextCompat

class KaiFuDialog: BaseDialog() {

    private val mwListView: LoadMoreListView by lazy { findView("mw_listView") }
    private val mTvState: TextView by lazy { findView("mw_tv_state") }
    /**
     * The adapter keeps a reference to this same list, so addAll followed by notifyDataSetChanged
     * is enough to show new rows.
     */
    private val mKaiFuDataList: ArrayList<KaiFuEntity> = ArrayList()
    private val mKaiFuAdapter: KaiFuAdapter by lazy { KaiFuAdapter(mKaiFuDataList) }
    /**
     * This is the next page to request. It advances only after a non-empty success, so a failed or
     * empty request is retried with the same page number.
     */
    private var currentPage =  1
    override fun getLayoutName(): String  =  "mw_common_list"

    override fun getDialogHeight(): Int = ScreenUtils.dp2px(mActivity,320f)


    override fun initView() {
        findView<TextView>("mw_tv_title").text = "开服信息"
        mTvState.text = "暂无数据"
        mwListView.adapter = mKaiFuAdapter
        // Reaching the end of the list requests whatever page currentPage holds at that moment.
        mwListView.setOnLoadMoreListener(object : LoadMoreListView.OnLoadMoreListener{
            override fun onLoadMore() {
                getKaiFuList()
            }
        })
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
    }

    override fun initData() {
        getKaiFuList()
    }

    override fun onBackPressed() {
        // Going back opens the floating home dialog before the base back handling closes this one.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    /*******************************************开服列表**************************************************************/
    private fun getKaiFuList(){
        Log.i("getKaiFuList","getKaiFuList")
        // The key is appended straight after the page number with no separator, so page 2 hashes
        // "appid=<APP_ID>&page=2<CLIENT_KEY>". The field order in this string decides the hash.
        val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&page=${currentPage}${SdkConstants.CLIENT_KEY}")
        // The boolean argument is true only while the first page is being requested.
        request(RetrofitClient.api.getKaiFu(currentPage, sign = sign), {
            mwListView.setLoadCompleted()
            // Failures are split by page. Page 1 has no rows yet, so the state label becomes a
            // tap-to-retry prompt. Later pages keep their rows and report through the list footer.
            if (currentPage>1){
                mwListView.loadMoreError()
            }else{
                mTvState.visibility = View.VISIBLE
                mTvState.text = "加载失败，点我重试"
                mTvState.setOnClickListener {
                    // A retry reuses the unchanged currentPage, so it asks for the same page
                    // again.
                    getKaiFuList()
                }
            }
        }, currentPage<=1) { result ->
            mwListView.setLoadCompleted()
            mTvState.visibility = View.GONE
            val list = result.list
            // An empty first page shows the "no data" text and clears any retry listener left by
            // an earlier failure. An empty later page marks the list as fully loaded.
            if (list.isNullOrEmpty()){
               if (currentPage<=1){
                   mTvState.text = "暂无数据"
                   mTvState.visibility = View.VISIBLE
                   mTvState.setOnClickListener(null)
               }else{
                   mwListView.loadMoreEnd()
               }
            }else{
                // The disclaimer header is added only when page 1 returns data. currentPage then
                // moves past 1, so no later response adds it again.
                if (currentPage==1){
                    val tvTips = TextView(mActivity)
                    tvTips.text="仅供参考，具体开服信息以游戏实际开服为准"
                    tvTips.textSize = 12f
                    ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity,"mw_text_tips")).let { color->
                        tvTips.setTextColor(color)
                    }
                    tvTips.setPadding(ScreenUtils.dp2px(mActivity,14f),ScreenUtils.dp2px(mActivity,14f),ScreenUtils.dp2px(mActivity,14f),0)
                    mwListView.addHeaderView(tvTips)
                }
                // The page number advances before the rows are appended, so the next load-more
                // call asks for page currentPage+1.
                currentPage++
                mKaiFuDataList.addAll(list)
                mKaiFuAdapter.notifyDataSetChanged()
            }
        }
    }

    /*******************************************开服列表适配器**************************************************************/
    inner class KaiFuAdapter(private val kaiFuList: List<KaiFuEntity>): BaseAdapter(){
        override fun getCount(): Int  = kaiFuList.size

        override fun getItem(position: Int): KaiFuEntity = kaiFuList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // When there is no view to recycle, a row is inflated and its child views are cached
            // in a VHolder stored in the tag. A recycled row takes its holder back from the tag.
            var convertView = convertView
            val viewHolder: VHolder
            if (convertView==null){
                viewHolder = VHolder()
                convertView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity,"mw_item_kaifu"),parent,false)
                viewHolder.tvTime = convertView!!.findViewById(ResourceUtils.getViewId(mActivity,"mw_tv_time"))
                viewHolder.tvDate = convertView.findViewById(ResourceUtils.getViewId(mActivity,"mw_tv_date"))
                viewHolder.tvServerName = convertView.findViewById(ResourceUtils.getViewId(mActivity,"mw_tv_server_name"))
                viewHolder.llContent = convertView.findViewById(ResourceUtils.getViewId(mActivity,"mw_ll_content"))
                convertView.tag = viewHolder
            }else{
                viewHolder = convertView.tag as VHolder
            }
            val kaiFu = kaiFuList[position]

            Logger.i("kaiFuList",TimeUtils.isToday(kaiFu.start_time).toString())
            viewHolder.tvDate?.let { it.text = kaiFu.hi }
            viewHolder.tvTime?.let { it.text = kaiFu.ymd }
            viewHolder.tvServerName?.let { it.text = kaiFu.server_name }
            // Both backgrounds follow isToday(start_time). Today's rows get the blue server-name
            // shape and the today content background. Other rows get the not-started shape and the
            // grey shape.
            viewHolder.tvServerName?.background  = ContextCompat.getDrawable(mActivity,ResourceUtils.getDrawableId(mActivity,
                    if (TimeUtils.isToday(kaiFu.start_time)) "mw_shape_solid_blue_4" else "mw_shape_bg_kaifu_no_start"))
            viewHolder.llContent?.background  = ContextCompat.getDrawable(mActivity,ResourceUtils.getDrawableId(mActivity,
                    if (TimeUtils.isToday(kaiFu.start_time)) "mw_shape_bg_kaifu_today" else "mw_shape_f5f5f5_4"))
            return convertView
        }

        /**
         * The fields are nullable, so binding uses safe calls and skips any view that was not
         * found by its resource name.
         */
        inner class VHolder{
            var tvDate: TextView?=null
            var tvTime: TextView? = null
            var llContent: LinearLayout? = null
            var tvServerName: TextView? = null
        }
    }




}
