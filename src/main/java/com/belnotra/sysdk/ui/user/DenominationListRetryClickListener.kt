/*
 * Retries loading the denomination list. It removes the click listener from mTvState so repeat
 * taps do nothing, shows a loading text, and calls getDenominationList() again.
 */
package com.belnotra.sysdk.ui.user

import android.view.View

/**
 * 面额列表加载失败后点击重新加载
 */
internal class DenominationListRetryClickListener(private val handler: DenominationListErrorHandler) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        handler.dialog.mTvState.setOnClickListener(null)
        handler.dialog.mTvState.text = "正在加载..."
        handler.dialog.getDenominationList()
    }
}
