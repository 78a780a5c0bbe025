/*
 * Binds task entities to list rows and, from a row's button, sends the user to an external helper
 * app's daily-task screen. `getView` fills each row's reward, name, progress and image. It styles
 * the action button by two flags: completed tasks, and pay-type tasks that cannot be claimed from
 * here. Only tasks with neither flag get a working click, which calls `toMWTaskPage`. That method
 * either starts the helper app with the current game's package and login details or offers a
 * download page.
 */
package com.belnotra.sysdk.ui.adapter

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.TaskItemEntity
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.squareup.picasso.Picasso

class TaskAdapter(val mActivity: Activity, private val taskList: List<TaskItemEntity>) : BaseAdapter() {

    override fun getCount(): Int = taskList.size

    override fun getItem(position: Int): TaskItemEntity = taskList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: VHolder
        var view = convertView
        // Inflates and caches child views only for new rows; recycled rows reuse the `VHolder`
        // stored in their tag.
        if (view == null) {
            holder = VHolder()
            view =
                LayoutInflater.from(mActivity).inflate(
                    ResourceUtils.getLayoutId(
                        mActivity,
                        "mw_item_task"
                    ), parent, false
                )
            holder.tvIntegral = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_integral"))
            holder.tvName = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_name"))
            holder.tvTask = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_task"))
            holder.tvTimes = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_times"))
            holder.ivTask = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_task"))
            view.tag = holder
        } else {
            holder = view.tag as VHolder
        }

        val entity = taskList[position]

        holder.tvIntegral?.text = "+" + entity.amounts + "魔豆"
        holder.tvName?.text = entity.task_name
        // Shows today's progress as completed count over daily limit, e.g. `complete_num` 2 and
        // `daily_reward_nums` 5 produce the suffix 2/5.
        holder.tvTimes?.text = "今日完成" + entity.complete_num + "/" + entity.daily_reward_nums
        // Completed and pay-type tasks share the grey background and text color; only claimable
        // tasks get the blue button.
        holder.tvTask?.background = ContextCompat.getDrawable(
            mActivity,
            ResourceUtils.getDrawableId(
                mActivity,
                if (entity.isCompleteTask || entity.isPayType) "mw_shape_task_no_complete" else "mw_common_btn_blue_bg"
            )
        )
        holder.tvTask?.setTextColor(
            ContextCompat.getColor(
                mActivity, ResourceUtils.getColorId(
                    mActivity, if (entity.isCompleteTask || entity.isPayType) "mw_BDBDBD" else "mw_white"
                )
            )
        )
        // Completion takes priority: a task that is both complete and pay type shows the completed
        // label.
        holder.tvTask?.text =
            if (entity.isCompleteTask) {
                "已完成"
            } else {
                if (entity.isPayType) {
                    "未完成"
                } else {
                    "去领取"
                }
            }
        // The listener is replaced on every bind, so a recycled row always acts on the entity for
        // its current position; the check makes clicks on grey buttons do nothing.
        holder.tvTask?.setOnClickListener {
            if (!entity.isCompleteTask && !entity.isPayType) {
                toMWTaskPage()
            }
        }
        // Picasso loads the task icon into the row, showing the placeholder color resource until
        // the image arrives.
        Picasso
            .with(mActivity)
            .load(entity.img_url)
            .placeholder(ResourceUtils.getColorId(mActivity, "mw_placeholder"))
            .into(holder.ivTask, null)

        return view!!
    }

    inner class VHolder {
        var ivTask: ImageView? = null
        var tvName: TextView? = null
        var tvTimes: TextView? = null
        var tvIntegral: TextView? = null
        var tvTask: TextView? = null
    }

    /**
     * `function` is the confirm callback; it receives the dialog's button view and the dialog
     * itself so it can dismiss it.
     */
    private fun showDownloadMwzsDialog(function: (TextView, CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(mActivity, "温馨提示", "确认下载魔玩助手？", false, "下载APP", function)
    }

    private fun toMWTaskPage(){
        // The explicit intent below is built only when the target package is installed; otherwise
        // a download prompt is shown.
        if (AppUtils.checkAppInstalled(mActivity, "com.shanling.mwzs")) {
            try {
                val intent = Intent()
                // `FLAG_ACTIVITY_NEW_TASK` starts the external activity in its own task instead of
                // this SDK's activity stack.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName(
                    "com.shanling.mwzs",
                    "com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity"
                )
                intent.putExtra("game_package_name", mActivity.packageName)
                // The stored password is read from the local user database only when read-storage
                // permission is held; without it the `sdk_pwd` extra is left out.
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val dao = UserInfoDao(mActivity)
                    val lastLoginUserInfo: UserInfoDaoEntity = dao.lastLoginUserInfo
                    intent.putExtra("sdk_pwd", lastLoginUserInfo.pwd)
                    // Closes the database once the last-login record has been read.
                    dao.closeDataBase()
                }
                // `UserHelper.userInfo` may be null, in which case the user name and mobile extras
                // are put as null.
                intent.putExtra("sdk_user_name", UserHelper.userInfo?.username)
                intent.putExtra("sdk_mobile", UserHelper.userInfo?.mobile)
                mActivity.startActivity(intent)
            } catch (e: Exception) {
                // If starting the specific activity fails for any reason, the helper app is
                // launched at its default entry point instead.
                AppUtils.launchApp(mActivity, "com.shanling.mwzs")
            }
        } else {
            showDownloadMwzsDialog { _, dialog ->
                dialog.dismissAllowingStateLoss()
                // After the dialog is dismissed, confirming opens `box_url` from the repository in
                // a browser via `AppUtils.toWeb`.
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }
}
