/*
 * Handles the action button of the verification prompt. It dismisses the prompt, then opens the
 * real-name dialog on the recharge dialog's activity.
 */
package com.belnotra.sysdk.ui.user

import android.widget.TextView

import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog2

internal class PayRealNameClickHandler(private val handler: PayErrorHandler) :
    (TextView, CommonDialog2) -> Unit {

    override fun invoke(view: TextView, cdialog: CommonDialog2) {
        cdialog.dismissAllowingStateLoss()
        DialogUtils.showRealNameDialog(
            handler.dialog.mActivity, SmallUsername(
                UserHelper.smallUserInfo?.app_uid ?: "",
                UserHelper.userInfo?.nick_name ?: ""
            ), 3
        )
    }
}
