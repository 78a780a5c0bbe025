/*
 * A tile that shows one denomination in whole yuan. Selection is the view's selected state, which
 * the mw_bg_amount background can draw.
 */
package com.belnotra.sysdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.belnotra.sysdk.entity.DenominationEntity
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * Selectable amount tile of the platform-coin recharge dialog; shows one denomination.
 */
class PlatCoinAmountSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    var denomination: DenominationEntity? = null
        set(value) {
            field = value
            // toInt drops the fraction, so 99.9 shows as "99元". A null value clears the text.
            text = value?.let { "${it.amount.toInt()}元" } ?: ""
        }

    init {
        gravity = Gravity.CENTER
        // Padding is in raw pixels, not dp.
        setPadding(24, 12, 24, 12)
        setBackgroundResource(ResourceUtils.getDrawableId(context, "mw_bg_amount"))
    }

    fun setSelect(select: Boolean) {
        isSelected = select
    }
}
