/*
 * Shows a dialog that loads the user's task list, point balance and purchase-card state from the
 * server, and opens pages of a companion app. Loading starts in onResume, so the data reloads each
 * time the dialog comes back to the front. A successful response refills mTaskDataList, which the
 * adapter shares, and then handleSmc fills in the card views. Every action button goes through
 * launchApp. It opens a named activity in the companion package if that app is installed, and
 * otherwise offers a download prompt.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.PurchaseCard
import com.belnotra.sysdk.entity.TaskItemEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.adapter.TaskAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.ListViewForScrollView
import com.squareup.picasso.Picasso

class TaskListDialog : BaseDialog() {
    /**
     * Each activity class name is paired with a prompt that uses HTML line breaks; launchApp shows
     * that prompt when the companion package is missing.
     */
    companion object {
        const val CLASS_NAME_TO_INTEGRAL_TODAY_TASK =
            "com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity"
        const val CLASS_NAME_TO_SMC =
            "com.shanling.mwzs.ui.mine.save_money.SaveMoneyCardActivity"
        const val CLASS_NAME_TO_SHOP =
            "com.shanling.mwzs.ui.mine.integral.shop.IntegralShopActivity"
        const val DOWNLOAD_MWZS_TIPS_INTEGRAL_TODAY_TASK = "领取魔豆需安装魔玩助手！<br>是否前去下载？"
        const val DOWNLOAD_MWZS_TIPS_SMC = "领取平台币需安装魔玩助手！<br>是否前去下载？"
        const val DOWNLOAD_MWZS_TIPS_SHOP = "去兑换需安装魔玩助手！<br>是否前去下载？"
    }

    /**
     * The fixed height of 320 dp is converted to pixels for the current screen density.
     */
    override fun getDialogHeight(): Int = ScreenUtils.dp2px(mActivity, 320.0f)

    override fun getLayoutName(): String {
        return "mw_task_list"
    }

    /**
     * This is left empty because fetching happens in onResume rather than once at setup.
     */
    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_to_app") {
            launchApp(CLASS_NAME_TO_INTEGRAL_TODAY_TASK, DOWNLOAD_MWZS_TIPS_INTEGRAL_TODAY_TASK)//进去魔玩积分首页
        }
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_to_exchange") {
            launchApp(CLASS_NAME_TO_SHOP, DOWNLOAD_MWZS_TIPS_SHOP)//进去魔玩积分兑换页
        }
    }

    /**
     * The content scroll view stays in its layout state here and is made visible only by a
     * successful load.
     */
    override fun initView() {
        mwListView.adapter = mTaskAdapter
        mTvState.visible()
        mTvState.text = "加载中..."
    }

    private val mTvState by lazy {
        findView("mw_tv_state") as TextView
    }
    private val mSvContent by lazy {
        findView("mw_scrollView") as ScrollView
    }
    private val mwListView by lazy {
        findView("mw_listView") as ListViewForScrollView
    }
    /**
     * The adapter holds this same list instance, so refreshes must clear and refill it in place
     * rather than assign a new list.
     */
    val mTaskDataList = ArrayList<TaskItemEntity>()
    private val mTaskAdapter by lazy {
        TaskAdapter(mActivity, mTaskDataList)
    }
    private val mTvSmcUpdateTime by lazy {
        findView("tv_smc_time") as TextView
    }
    private val mTvGetStatus by lazy {
        findView("mw_tv_get_status") as TextView
    }

    override fun onResume() {
        super.onResume()
        getTaskList()
    }

    internal fun getTaskList() {
        // The signature is the MD5 of the query-style string with the client key appended directly
        // after uid, with no separator. If userInfo is null, Kotlin interpolation inserts the text
        // "null" for token and uid.
        val md5 = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.getTaskList(sign = md5), {
            // On failure the state text becomes a retry prompt. Its click listener stays attached
            // after a later success, but the view is then gone.
            mTvState.visibility = View.VISIBLE
            mTvState.text = "加载失败，点我重试"
            // tapping the failure text retries the request
            mTvState.setOnClickListener { getTaskList() }
        }, false, success = {
            mTvState.gone()
            mSvContent.visible()
            (findView("mw_tv_integral") as TextView).text = "当前魔豆：${it.current_integral}"
            mTaskDataList.clear()
            mTaskDataList.addAll(it.task_list)
            mTaskAdapter.notifyDataSetChanged()
            handleSmc(it.purchase_card)
        })
    }

    /**
     * The isReceive flag drives three things together: the button label, its background drawable
     * and its text colour.
     */
    @SuppressLint("SetTextI18n")
    private fun handleSmc(purchaseCard: PurchaseCard) {
        mTvGetStatus.text = if (purchaseCard.isReceive) {
            "已领取"
        } else {
            "立即领取"
        }
        (findView("mw_tv_name") as TextView).text = purchaseCard.name
        // An expire value of zero or less is shown as not opened.
        if (purchaseCard.expire <= 0L) {
            mTvSmcUpdateTime.text = "未开通"
        } else {
            // expire is in seconds and is scaled to milliseconds, so 1700000000 becomes
            // 1700000000000 before formatting.
            mTvSmcUpdateTime.text =
                "过期时间：" + DateFormatUtils.formatTimeStamp(
                    purchaseCard.expire * 1000,
                    "yyyy-MM-dd HH:mm:ss"
                )
        }
        Picasso.with(mActivity).load(purchaseCard.img_url)
            .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder")).into(findView("mw_iv_card_logo") as ImageView,null)

        mTvGetStatus.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(
            mActivity, if (!purchaseCard.isReceive) "mw_common_btn_blue_bg" else "mw_shape_task_no_complete"
        ))
        mTvGetStatus.setTextColor(
            ContextCompat.getColor(
                mActivity, ResourceUtils.getColorId(
                    mActivity, if (purchaseCard.isReceive) "mw_BDBDBD" else "mw_white"
                )
            )
        )
        // The button opens the card page whether or not the card has already been received.
        mTvGetStatus.setOnClickListener {
            launchApp(CLASS_NAME_TO_SMC, DOWNLOAD_MWZS_TIPS_SMC)
        }
    }

    /**
     * The floating home dialog is shown before the default back handling runs.
     */
    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    /**
     * The call is aimed at a specific activity class in the companion package.
     * FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started from the activity context.
     */
    internal fun launchApp(className: String, downloadTips: String) {
        if (AppUtils.checkAppInstalled(mActivity, "com.shanling.mwzs")) {
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName("com.shanling.mwzs", className)
                // The stored password of the last login is added only when read-storage permission
                // is granted, and the DAO is closed right after reading it.
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val userInfoDao = UserInfoDao(mActivity)
                    val userInfo = userInfoDao.lastLoginUserInfo
                    intent.putExtra("sdk_pwd", userInfo.pwd)
                    userInfoDao.closeDataBase()
                }
                intent.putExtra("sdk_user_name", UserHelper.userInfo?.username)
                intent.putExtra("sdk_mobile", UserHelper.userInfo?.mobile)
                intent.putExtra("game_package_name", mActivity.packageName)
                mActivity.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.i("launchApp: e"+e.message)
                AppUtils.launchApp(mActivity, "com.shanling.mwzs")
            }
        } else {
            // On confirm, the prompt is dismissed before the box_url from the repository is opened
            // in a browser.
            showDownloadMwzsDialog(downloadTips) { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    /**
     * This wraps the shared common dialog with a fixed title and confirm text, and passes the
     * caller's callback as the confirm listener.
     */
    private fun showDownloadMwzsDialog(downloadTips: String, clickCb: (TextView, CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(mActivity, "温馨提示", downloadTips, confirmText = "下载APP", confirmListener = clickCb)
    }
}
