/*
 * Shows a list of Voucher objects as rows, finding layouts, views and drawables by resource name
 * through ResourceUtils. getView inflates a row or reuses a recycled one, caching its child views
 * in a VHolder kept in the view tag, then sets every field for the voucher at that position. Row
 * styling depends on the shared selectPosition and on each voucher's isUse, isClick and
 * isFirstPayVoucher flags. selectPosition is a plain var, so setting it redraws nothing until
 * notifyDataSetChanged runs. Tapping a row's arrow flips that voucher's isClick in the list and
 * refreshes every row.
 */
package com.belnotra.sysdk.ui.pay

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.ResourceUtils

class VoucherAdapter(private val activity: Activity, private val voucherList: List<Voucher>) : BaseAdapter() {

    companion object {
        /**
         * A value of -1 means nothing is selected, and in that state every usable voucher is drawn
         * highlighted.
         */
        const val NO_SELECT_VOUCHER_POSITION = -1
    }

    /**
     * Holds an index into voucherList or NO_SELECT_VOUCHER_POSITION, and is read only inside
     * getView.
     */
    var selectPosition = NO_SELECT_VOUCHER_POSITION

    /**
     * Keeps a row's child views so the name-based lookups run once per inflated row, not on every
     * bind.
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
        var mwSelect: ImageView? = null
        var mwSpace: View? = null
        var mwIvArrow: ImageView? = null
        var viewDescBg: View? = null
        var tvFirstPayVoucher: TextView? = null
    }

    override fun getCount(): Int {
        return voucherList.size
    }

    override fun getItem(position: Int): Voucher {
        return voucherList[position]
    }

    /**
     * The position doubles as the id, so an item's id changes if its place in the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Looks up a child view by its resource id name.
     */
    private fun <T : View> findView(view: View, viewIdName: String): T {
        val viewId: Int = ResourceUtils.getViewId(activity, viewIdName)
        return view.findViewById<T>(viewId)!!
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: VHolder
        val view: View
        // A null convertView means there is no row to recycle. Inflating with attachToRoot false
        // uses the parent's layout params but leaves adding the row to the list.
        if (convertView == null) {
            holder = VHolder()
            view = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "mw_item_voucher"), parent, false)
            holder.tvVoucherMoney = findView(view, "mw_tv_voucher_money")
            holder.tvVoucherOrderMoney = findView(view, "mw_tv_voucher_order_money")
            holder.tvName = findView(view, "mw_tv_name")
            holder.tvValidity = findView(view, "mw_tv_validity")
            holder.tvGameName = findView(view, "mw_tv_game_name")
            holder.tvDesc = findView(view, "mw_tv_desc")
            holder.llLeft = findView(view, "mw_ll_left")
            holder.llRight = findView(view, "mw_ll_right")
            holder.mwSpace = findView(view, "mw_space")
            holder.mwSelect = findView(view, "mw_iv_select")
            holder.mwIvArrow = findView(view, "mw_iv_arrow")
            holder.viewDescBg = findView(view, "mw_view_desc_bg")
            holder.tvFirstPayVoucher = findView(view, "mw_tv_first_pay_voucher")
            view.tag = holder
        } else {
            view = convertView
            // Recycled rows always carry a VHolder, because every inflated row stores one in its
            // tag.
            holder = view.tag as VHolder
        }

        // Every view is set again below, because a recycled row still shows the previous voucher's
        // state.
        val voucher = voucherList[position]
        holder.tvVoucherMoney?.text = voucher.money.toString()
        holder.tvVoucherOrderMoney?.text = voucher.order_text
        holder.tvName?.text = voucher.type_text
        holder.tvValidity?.text = voucher.validity
        holder.tvGameName?.text = "仅限《${voucher.game_name}》使用"
        // receive_time is multiplied by 1000, so a value of 1 becomes 1000 before formatting. Each
        // "</br>" in remark becomes a line break.
        holder.tvDesc?.text = "·领取时间：${DateFormatUtils.formatTimeStamp(voucher.receive_time * 1000,
            "yyyy-MM-dd HH:mm:ss")}\n" +
                "·适用范围：仅限《${voucher.game_name}》使用\n" +
                "·使用条件：${voucher.remark_text}\n" +
                "使用方法：\n${voucher.remark.replace("</br>", "\n")}"


        // A row is highlighted only when its voucher is usable and either nothing is selected or
        // this row is selected. With selectPosition 2, usable row 0 is gray and usable row 2 is
        // yellow.
        holder.llLeft?.background =
            ContextCompat.getDrawable(
                activity,
                if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) {
                    ResourceUtils.getDrawableId(activity, "mw_bg_item_coupon_left_yellow")
                } else {
                    ResourceUtils.getDrawableId(activity, "mw_bg_item_coupon_left_gray")
                }
            )

        holder.llRight?.background =
            ContextCompat.getDrawable(
                activity,
                if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) {
                    ResourceUtils.getDrawableId(activity, "mw_bg_item_coupon_right_white")
                } else {
                    ResourceUtils.getDrawableId(activity, "mw_bg_item_coupon_right_gray")
                }
            )

        // INVISIBLE, not GONE, keeps the icon's space so the row layout stays the same.
        holder.mwSelect?.visibility = if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) {
             View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // Only the row whose position equals selectPosition gets the selected icon.
        holder.mwSelect?.setImageResource(
            ResourceUtils.getDrawableId(
                activity,
                if (selectPosition == position) {
                    "mw_ic_voucher_select"
                } else {
                    "mw_ic_voucher_un_select"
                }
            )
        )

        holder.mwIvArrow?.setImageResource(
            ResourceUtils.getDrawableId(
                activity,
                if (voucher.isUse && (selectPosition == NO_SELECT_VOUCHER_POSITION || selectPosition == position)) {
                    // isClick also decides whether the description is expanded, so the arrow
                    // direction follows the expanded state.
                    if (voucher.isClick) {
                        "mw_ic_arrow_coupon_orange_up"
                    } else {
                        "mw_ic_arrow_coupon_orange_down"
                    }
                } else {
                    if (voucher.isClick) {
                        "mw_ic_arrow_coupon_gray_up"
                    } else {
                        "mw_ic_arrow_coupon_gray_down"
                    }
                }
            )
        )

        holder.tvDesc?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE
        holder.viewDescBg?.visibility = if (voucher.isClick) View.VISIBLE else View.GONE

        holder.tvFirstPayVoucher?.visibility = if (voucher.isFirstPayVoucher) View.VISIBLE else View.GONE

        // The listener is replaced on each bind and captures this bind's position, so a recycled
        // row toggles its current voucher.
        holder.mwIvArrow?.setOnClickListener {
            voucherList[position].isClick = !voucherList[position].isClick
            notifyDataSetChanged()
        }

        // The spacer shows only under the last row.
        holder.mwSpace?.visibility = if (position == voucherList.size - 1) View.VISIBLE else View.GONE
        return view
    }
}
