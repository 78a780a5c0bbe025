/*
 * Asks the player to confirm leaving the game. Cancel only dismisses. Confirm builds a signed
 * request and hands it to Network as an ExitGameAction together with this dialog.
 */
package com.belnotra.sysdk.ui.login

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.manager.ExitGameAction
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.MD5Util

/**
 *@Description:退出游戏确认弹框
 */
class ExitGameDialog : BaseDialog() {

    override val styleName: String = "mw_style_dialog_custom"

    override fun getLayoutName(): String = "mw_exit_game"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_tv_cancel") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_confirm") {
            // The sign text joins appid, token, uid and app_uid and appends CLIENT_KEY, then it is
            // hashed by MD5Util.md5. If the user is null, the template writes the text null into
            // those fields.
            val sign = "appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}" +
                    "&app_uid=${UserHelper.smallUserInfo?.app_uid}${SdkConstants.CLIENT_KEY}"
            Network.request(ExitGameAction(this, MD5Util.md5(sign)))
        }
    }

    override fun initData() {
    }
}
