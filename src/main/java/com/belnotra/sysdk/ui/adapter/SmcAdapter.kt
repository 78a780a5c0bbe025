/*
 * Binds a list of card entities to grid or list rows and tracks which single row is currently
 * selected. The constructor sets `selectPosition` from the data, and `getView` reads it to draw
 * the selected or normal background and check icon. `getView` reuses recycled rows through a
 * `VHolder` kept in the view's tag, so views are only looked up the first time a row is inflated.
 * Callers read `isSelect()` and `selectPosition` to find the chosen card.
 */
package com.belnotra.sysdk.ui.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.setVisibleOrInvisible
import com.belnotra.sysdk.utils.ResourceUtils

class SmcAdapter(val mActivity: Activity, private val cardList: List<SMCEntity>) : BaseAdapter() {

    /**
     * Index into `cardList` of the selected card, or -1 when none is selected; changing it only
     * redraws rows after the adapter is told its data changed.
     */
    var selectPosition: Int = -1

    init {
        // Preselect the last weekly card
        cardList.forEachIndexed { index, smcEntity ->
            if (smcEntity.isWeekType()) {
                selectPosition = index
            }
        }
    }

    override fun getCount(): Int = cardList.size

    override fun getItem(position: Int): SMCEntity = cardList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: VHolder
        var view: View? = convertView
        // A null `convertView` means a fresh row: inflate it, resolve child views by resource name
        // once, and store them in the tag for later reuse.
        if (view == null) {
            holder = VHolder()
            view = LayoutInflater.from(mActivity)
                .inflate(
                    ResourceUtils.getLayoutId(mActivity, "mw_item_smc"),
                    parent,
                    false
                )
            holder.tvValue = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_value"))
            holder.tvName = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_name"))
            holder.tvSubTitle1 = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_sub_title1"))
            holder.tvSubTitle2 = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_sub_title2"))
            holder.tvMoney = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_tv_money"))
            holder.llContent = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_ll_content"))
            holder.ivRecommend = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_label_recommend"))
            holder.ivChecked = view.findViewById(ResourceUtils.getViewId(mActivity, "mw_iv_check"))
            view.tag = holder
        } else {
            // Recycled rows must have been created by this method, since the cast assumes the tag
            // holds a `VHolder`.
            holder = view.tag as VHolder
        }

        val entity = cardList[position]

        holder.tvValue?.text = entity.goods_name
        // Cards that are neither week nor month type fall back to the same label as week cards.
        holder.tvName?.text = if (entity.isWeekType()){
            "周卡"
        }else{
            if (entity.isMonthType()){
                "月卡"
            }else{
                "周卡"
            }
        }
        holder.tvMoney?.text = "¥" + entity.price

        holder.tvSubTitle1?.text = "开通即返${entity.first_send_currency}平台币"
        // The rebate line is shown only when the first-time currency amount is nonzero.
        holder.tvSubTitle1?.setVisibleOrInvisible(entity.first_send_currency != 0)

        // The recommend badge is shown only on month-type cards.
        holder.ivRecommend?.setVisibleOrInvisible(entity.isMonthType())
        holder.tvSubTitle2?.text = "每天额外领${entity.day_send_currency}平台币"

        // Selected and normal rows differ only in this background and the check icon below, both
        // chosen by comparing `position` with `selectPosition`.
        holder.llContent?.background = ContextCompat.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, if (selectPosition == position) "mw_bg_smc_sel" else "mw_bg_smc_nor"))
        holder.ivChecked?.setImageResource(ResourceUtils.getDrawableId(mActivity, if (selectPosition == position) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
        // `view` is non-null here because both branches above assign it.
        return view!!
    }

    fun isSelect(): Boolean {
        // Returns true once any card index is held, including the one chosen in `init`.
        return selectPosition != -1
    }

    inner class VHolder {
        var tvValue: TextView? = null
        var tvName: TextView? = null
        var tvSubTitle1: TextView? = null
        var tvSubTitle2: TextView? = null
        var tvMoney: TextView? = null
        var ivChecked: ImageView? = null
        var ivRecommend: ImageView? = null
        var llContent: LinearLayout? = null
    }

}
