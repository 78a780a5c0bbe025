/*
 * Shows a paged list of activity announcements inside a dialog. initData and the list's load-more
 * callback both call getActivityList, which sends a signed request for currentPage. The first page
 * takes its rows from `top` and later pages from `list`, and both are appended to
 * mActivityDataList, which the adapter renders. currentPage advances only after a non-empty page,
 * so a failed or empty load asks for the same page again.
 */
package com.belnotra.sysdk.ui.user

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.LoadMoreListView

class ActivityDialog : BaseDialog() {
    private val mwListView by lazy { findView("mw_listView") as LoadMoreListView }
    private val mTvState by lazy { findView("mw_tv_state") as TextView }
    /**
     * The adapter holds this same list instance, so appending here and calling
     * notifyDataSetChanged is how new rows appear; the item click handler also indexes it by
     * position.
     */
    private val mActivityDataList = arrayListOf<ActivityEntity>()
    private val mActivityAdapter by lazy { ActivityAdapter(mActivityDataList) }

    /**
     * Levels missing from this map, such as 0 and 9, give null, and getShape then falls back to
     * its default colour.
     */
    private val levelColorMap = mapOf(1 to "#cdFF7A00", 2 to "#cd00DABF", 3 to "#cdA870FF", 4 to "#cd0092FF", 5 to "#cdF7B500")
    /**
     * Page 1 and later pages differ in the response field they read and in how errors are shown.
     */
    private var currentPage = 1
    private var newId = ""

    override fun getDialogHeight(): Int {
        // With SCREEN_TYPE 1 the height is 85% of the screen width; otherwise it is half the
        // screen height. For example, a width of 1080 gives 918.
        return if (SdkConstants.SCREEN_TYPE == 1) (0.85f * SdkConstants.getScreenWidth()).toInt() else (0.5f * SdkConstants.getScreenHeight()).toInt()
    }

    override fun getLayoutName(): String {
        return "mw_activity_list"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            // Unlike back, this closes without reopening the float home dialog.
            this@ActivityDialog.dismissAllowingStateLoss()
        }
    }

    override fun initView() {
        (findView("mw_tv_title") as TextView).text = "活动公告"
        (findView("mw_tv_state") as TextView).text = "暂无活动"
        mwListView.adapter = mActivityAdapter
        mwListView.setOnLoadMoreListener {
            getActivityList()
        }
        mwListView.setOnItemClickListener { parent, view, position, id ->
            DialogUtils.showActivityDetailDialog(mActivity, mActivityDataList[position])
            this@ActivityDialog.dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        getActivityList()
    }

    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    private fun getActivityList() {
        // The page, appid and channel are joined with the client key appended directly, and the
        // MD5 of the result is sent as `sign`. The page in this string must match the page passed
        // to the call.
        val key = "appid=" + SdkConstants.APP_ID + "&channel=" + SdkConstants.getChannelId() + "&page=" + currentPage + SdkConstants.CLIENT_KEY
        request(
            RetrofitClient.api.getActivityList(currentPage, sign = MD5Util.md5(key)),
            { e ->
                mwListView.setLoadCompleted()
                // A failure while loading more is reported by the list; a first-page failure turns
                // the state text into a tap-to-retry prompt.
                if (currentPage > 1) {
                    mwListView.loadMoreError()
                } else {
                    mTvState.visibility = View.VISIBLE
                    mTvState.text = "加载失败，点我重试"
                    mTvState.setOnClickListener(RetryClickListener())
                }
            }, currentPage <= 1, success = {
                mwListView.setLoadCompleted()
                mTvState.visibility = View.GONE
                if (currentPage <= 1) {
                    // After a non-empty first page, currentPage becomes 2, so the next load-more
                    // reads `list`.
                    if (!it.top.isNullOrEmpty()) {
                        currentPage++
                        mActivityDataList.addAll(it.top)
                        mActivityAdapter.notifyDataSetChanged()
                        newId = it.is_new_id()
                        checkLastVisible(it.top, it.is_new_id())
                    } else {
                        mTvState.text = "暂无数据"
                        mTvState.visibility = View.VISIBLE
                        // The listener is cleared so an empty result is not treated as a retry
                        // prompt.
                        mTvState.setOnClickListener(null)
                    }
                } else {
                    if (!it.list.isNullOrEmpty()) {
                        currentPage++
                        mActivityDataList.addAll(it.list)
                        mActivityAdapter.notifyDataSetChanged()
                    } else {
                        // An empty later page ends loading more, and currentPage stays unchanged.
                        mwListView.loadMoreEnd()
                    }
                }
            })
    }

    /**
     * Returning to the `lit` label at the first unread entry skips clearing the new-activity flag.
     * The flag is cleared only when every entry in `top` is read.
     */
    private fun checkLastVisible(top: List<ActivityEntity>, newId: String) {
        run lit@{
            top.forEach {
                if (!it.isRead) {
                    return@lit
                }
            }
            //设置activity点击红点
            SdkRepositoryInterface.getInstance().setHasNewActivity(false)
        }
    }

    /**
     * A null colour uses the fallback; a malformed colour string makes parseColor throw.
     */
    private fun getShape(str: String?): GradientDrawable {
        return GradientDrawable().apply {
            this.setColor(Color.parseColor(str ?: "#2D9E98"))
            this.cornerRadius = ScreenUtils.dp2px(mActivity, 2f).toFloat()
        }
    }

    inner class RetryClickListener : View.OnClickListener {
        /**
         * The listener removes itself before fetching, so further taps do nothing until a failure
         * sets it again.
         */
        override fun onClick(v: View?) {
            mTvState.text = "正在加载..."
            mTvState.setOnClickListener(null)
            getActivityList()
        }
    }

    inner class ActivityAdapter(private val activityList: List<ActivityEntity>) : BaseAdapter() {

        override fun getCount(): Int {
            return activityList.size
        }

        override fun getItem(position: Int): ActivityEntity {
            return activityList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Standard view-holder reuse: a row is inflated and its views looked up only when no
         * recycled view is given, and the holder kept in the view's tag serves later calls.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val tag: VHolder
            if (view == null) {
                tag = VHolder()
                view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_activity"), parent, false)
                tag.tvTitle = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_title"))
                tag.tvTime = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_time"))
                tag.tvTag = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_tag"))
                tag.redPoint = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_red_point"))
                view.tag = tag
            } else {
                tag = view.tag as VHolder
            }
            val activityEntity = activityList[position]
            tag.tvTitle?.text = activityEntity.title
            // Level 0 shows add_time as given. Level 9 treats add_time as seconds and multiplies
            // by 1000 for the formatter, which takes milliseconds; a non-numeric value makes
            // toLong throw. Every other level shows the start and end times.
            tag.tvTime?.text = when (activityEntity.level) {
                0 -> "发布时间：" + activityEntity.add_time
                9 -> "发布时间：" + DateFormatUtils.formatTimeStamp(activityEntity.add_time.toLong() * 1000, "yyyy-MM-dd HH:mm:ss")
                else -> "活动时间：" + activityEntity.start_time + " 至 " + activityEntity.end_time
            }
            tag.tvTag?.background = getShape(levelColorMap[activityEntity.level])
            // Any level not listed falls to the default announcement label.
            tag.tvTag?.text = when (activityEntity.level) {
                1 -> "节日活动"
                2 -> "开服活动"
                3 -> "独家活动"
                4 -> "转游活动"
                5 -> "充值活动"
                9 -> "游戏攻略"
                else -> {
                    "公告"
                }
            }
            tag.redPoint?.visibility = if (activityEntity.isRead) View.GONE else View.VISIBLE
            // view is non-null here because both branches above assign it.
            return view!!
        }


        inner class VHolder {
            var tvTitle: TextView? = null
            var tvTime: TextView? = null
            var tvTag: TextView? = null
            var redPoint: View? = null
        }
    }
}
