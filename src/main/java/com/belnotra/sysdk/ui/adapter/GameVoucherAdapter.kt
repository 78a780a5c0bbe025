/*
 * Renders a list of vouchers into reusable row views for a list widget, looking up every layout,
 * view and drawable by resource name at runtime. getView inflates a row once, caches its child
 * views in a VHolder kept on the row's tag, then rebinds text, colours and visibility from the
 * Voucher at that position on every call. The expanded state lives in each Voucher's isClick flag,
 * not in the views: the arrow flips it and asks for a full rebind. Tapping an unreceived voucher's
 * button asks for confirmation, then launchApp either opens a screen in another installed app,
 * passing game and user extras, or offers a download page.
 */
package com.belnotra.sysdk.ui.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog

/**
 * Rows are read by index on every bind, so the list's size and order must not change without a
 * following notifyDataSetChanged call.
 */
class GameVoucherAdapter(
    private val activity: Activity,
    private val voucherList: List<Voucher>
) : BaseAdapter() {


    /**
     * The cast is unchecked, so the type the caller expects decides T; a name that points at a
     * view of another class fails where the result is assigned.
     */
    private fun <T : View> findView(view: View, viewIdName: String): T {
        return view.findViewById<View>(ResourceUtils.getViewId(activity, viewIdName)) as T
    }

    override fun getCount(): Int {
        return voucherList.size
    }

    override fun getItem(position: Int): Voucher {
        return voucherList[position]
    }

    /**
     * Ids are plain positions, so they are not stable if the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        /**
         * Sentinel for selectPosition meaning that no voucher is chosen; -1 can never equal a real
         * row position.
         */
        const val NO_SELECT_VOUCHER_POSITION = -1
    }

    /**
     * Set from outside the adapter and read only while binding, so a change shows only after the
     * list is rebound.
     */
    var selectPosition = NO_SELECT_VOUCHER_POSITION

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: VHolder
        // Only a freshly inflated row looks up its children. A recycled row reuses the holder from
        // its tag, so every view must be set again below, in both branches, or values from another
        // voucher stay visible.
        if (convertView == null) {
            holder = VHolder()
            // Passing parent with false takes the parent's layout params without attaching the
            // row; the list attaches it itself.
            convertView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "mw_item_game_voucher"), parent, false)
            holder.tvGet = findView(convertView, "mw_tv_get")
            holder.tvVoucherMoney = findView(convertView, "mw_tv_voucher_money")
            holder.tvVoucherOrderMoney = findView(convertView, "mw_tv_voucher_order_money")
            holder.tvName = findView(convertView, "mw_tv_name")
            holder.tvValidity = findView(convertView, "mw_tv_validity")
            holder.tvGameName = findView(convertView, "mw_tv_game_name")
            holder.tvDesc = findView(convertView, "mw_tv_desc")
            holder.llLeft = findView(convertView, "mw_ll_left")
            holder.llRight = findView(convertView, "mw_ll_right")
            holder.mwSpace = findView(convertView, "mw_space")
            holder.mwIvArrow = findView(convertView, "mw_iv_arrow")
            holder.viewDescBg = findView(convertView, "mw_view_desc_bg")
            holder.tvFirstPayVoucher = findView(convertView, "mw_tv_first_pay_voucher")
            convertView.tag = holder
        } else {
            holder = convertView.tag as VHolder
        }
        /// 赋值
        val data = voucherList[position]
        holder.tvVoucherMoney?.text = data.money.toString()
        holder.tvVoucherOrderMoney?.text = data.order_text
        holder.tvName?.text = data.type_text
        holder.tvValidity?.text = data.validity
        holder.tvGameName?.text = "仅限《${data.game_name}》使用"
        // The remark marks line breaks with "</br>", which are turned into newlines; for example
        // "a</br>b" shows as two lines.
        holder.tvDesc?.text = "·适用范围：仅限《${data.game_name}》使用\n" +
                "·使用条件：${data.remark_text}\n" +
                "使用方法：\n" +
                data.remark.replace("</br>", "\n")
        holder.mwSelect?.visibility =
            if (data.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position))
                View.VISIBLE else View.INVISIBLE
        // When isClick is false, GONE removes the description and its background from layout, so
        // the row collapses to its short form.
        holder.tvDesc?.visibility = if (data.isClick) View.VISIBLE else View.GONE
        holder.viewDescBg?.visibility = if (data.isClick) View.VISIBLE else View.GONE
        // 首次充值代金卷
        holder.tvFirstPayVoucher?.visibility = if (data.isFirstPayVoucher) View.VISIBLE else View.GONE
        // The listener is set again on each bind, so a recycled row acts on its current position.
        // Flipping isClick and then calling notifyDataSetChanged rebinds every row, which also
        // swaps the arrow icon chosen further down.
        holder.mwIvArrow?.setOnClickListener {
            voucherList[position].isClick = !voucherList[position].isClick
            notifyDataSetChanged()
        }
        // isReceive drives the button text, its background and text colour, and both card halves'
        // backgrounds.
        holder.tvGet?.text = if (data.isReceive) "已领取" else "领取"
        holder.tvGet?.setBackgroundResource(
            ResourceUtils.getDrawableId(
                activity,
                if (data.isReceive) "mw_shape_stroke_gray_6" else "mw_shape_stroke_orange_25"
            )
        )
        holder.tvGet?.setTextColor(
            Color.parseColor(
                if (data.isReceive) {
                    "#BDBDBD"
                } else {
                    "#fc9315"
                }
            )
        )
        // For a received voucher the click does nothing. Otherwise the confirm callback dismisses
        // the dialog, allowing state loss, before launching.
        holder.tvGet?.setOnClickListener {
            if (!data.isReceive) {
                DialogUtils.showCommonDialog(
                    activity,
                    "温馨提示",
                    "领取卷需打开魔玩APP进行领取?<br>是否前去领取？",
                    true
                ) { _, dialog ->
                    dialog.dismissAllowingStateLoss()
                    launchApp(position)
                }
            }
        }
        holder.llLeft?.background =
            ContextCompat.getDrawable(
                activity,
                ResourceUtils.getDrawableId(
                    activity,
                    if (data.isReceive) {
                        "mw_bg_item_coupon_left_gray"
                    } else {
                        "mw_bg_item_coupon_left_yellow"
                    }
                )
            )
        holder.llRight?.background =
            ContextCompat.getDrawable(
                activity, ResourceUtils.getDrawableId(
                    activity,
                    if (data.isReceive) {
                        "mw_bg_item_coupon_right_gray"
                    } else {
                        "mw_bg_item_coupon_right_white"
                    }
                )
            )
        // Two flags pick one of four icons: isReceive chooses the gray or the orange set, and
        // isClick chooses up or down. For example, isReceive=false with isClick=true gives
        // "mw_ic_arrow_coupon_orange_up".
        holder.mwIvArrow?.setImageResource(
            ResourceUtils.getDrawableId(
                activity,
                if (data.isReceive) {
                    if (data.isClick) {
                        "mw_ic_arrow_coupon_gray_up"
                    } else {
                        "mw_ic_arrow_coupon_gray_down"
                    }
                } else {
                    if (data.isClick) {
                        "mw_ic_arrow_coupon_orange_up"
                    } else {
                        "mw_ic_arrow_coupon_orange_down"
                    }
                }
            )
        )
        // Only the last row shows the spacer; with 5 vouchers, only position 4 does.
        holder.mwSpace?.visibility = if (position == voucherList.size - 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        /// 赋值
        return convertView!!
    }

    /**
     * Fields start null and are filled by findView. getView reaches them with safe calls, so a
     * field left null is skipped when binding.
     */
    inner class VHolder {
        var tvVoucherMoney: TextView? = null
        var tvVoucherOrderMoney: TextView? = null
        var tvName: TextView? = null
        var tvValidity: TextView? = null
        var tvGameName: TextView? = null
        var tvDesc: TextView? = null
        var llLeft: LinearLayout? = null
        var llRight: LinearLayout? = null
        var mwIvArrow: ImageView? = null
        var viewDescBg: View? = null
        var mwSpace: View? = null
        var mwSelect: ImageView? = null
        var tvFirstPayVoucher: TextView? = null
        var tvGet: TextView? = null
    }

    /**
     * If the package is installed, an explicit intent with NEW_TASK targets a named activity
     * inside it. Any exception, such as that activity not being found, falls back to
     * AppUtils.launchApp for the same package. Otherwise a download dialog opens box_url in the
     * browser.
     */
    private fun launchApp(position: Int) {
        //  打开魔玩
        if (AppUtils.checkAppInstalled(activity, "com.shanling.mwzs")) {
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName(
                    "com.shanling.mwzs",
                    "com.shanling.mwzs.ui.game.detail.GameDetailActivity"
                )
                // The stored password extra is added only when read-storage permission is granted;
                // the DAO is closed right after the last-login record is read.
                if (PermissionUtils.hasReadStoragePermission(activity)) {
                    val userInfoDao = UserInfoDao(activity)
                    val userInfoDaoEntity = userInfoDao.lastLoginUserInfo
                    intent.putExtra("sdk_pwd", userInfoDaoEntity.pwd)
                    userInfoDao.closeDataBase()
                }
                // The username extra is null when UserHelper.userInfo is null.
                intent.putExtra("sdk_user_name", UserHelper.userInfo?.username)
                intent.putExtra("key_game_id", voucherList[position].game_id)
                intent.putExtra("key_show_coupon_dialog", true)
                intent.putExtra("game_package_name", activity.packageName)
                activity.startActivity(intent)
            } catch (e: Exception) {
                AppUtils.launchApp(activity, "com.shanling.mwzs")
            }
        } else {
            showDownloadMwzsDialog("领取代金券需安装魔玩助手！<br>是否前去下载？") { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(activity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    /**
     * Shows the common dialog with a fixed title, false as its fourth argument and "下载APP" as the
     * button text, passing the listener through.
     */
    private fun showDownloadMwzsDialog(
        message: String,
        listener: ((tv: TextView, dialog: CommonDialog) -> Unit)
    ) {
        DialogUtils.showCommonDialog(activity, "温馨提示", message, false, "下载APP", listener)
    }
}
