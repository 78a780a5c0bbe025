package com.belnotra.sysdk.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ui.adapter.UsernameListAdapter

/**
 * Drop-down of the saved accounts under the username field; closes when the last one is deleted.
 */
class AccountPopupWindow(
    activity: Activity,
    width: Int,
    list: ArrayList<UserInfoDaoEntity>,
    listener: ItemListener
) : PopupWindow(ListView(activity), width, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    fun interface ItemListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * The window is focusable, so it takes touches and the back key while shown.
     */
    init {
        (contentView as ListView).apply {
            adapter = UsernameListAdapter(activity, list) { dismiss() }
            setOnItemClickListener { _, view, position, _ -> listener.onItemClick(view, position) }
        }
        // Outside touches close the window; on older Android versions this also needs a
        // background.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isOutsideTouchable = true
    }

    /**
     * Shows the list under the anchor, centred on it.
     */
    fun showAsViewDown(anchor: View) {
        // The x offset centres the popup under the anchor: anchor 600 and popup 400 give 100. A
        // popup wider than the anchor gets a negative offset.
        showAsDropDown(anchor, (anchor.width - width) / 2, 0)
    }
}
