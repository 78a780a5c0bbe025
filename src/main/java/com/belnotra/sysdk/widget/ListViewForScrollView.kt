package com.belnotra.sysdk.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * ListView that measures all its rows, for use inside a ScrollView.
 */
class ListViewForScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with a very large size makes the ListView measure every row. Shifting right by 2
        // keeps the size inside MeasureSpec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
