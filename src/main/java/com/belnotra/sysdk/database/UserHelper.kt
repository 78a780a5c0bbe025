/*
 * Keeps the signed-in account in two static slots and runs the session side effects. loginSuccess
 * should run before smallUsernameLoginSuccess, since the latter copies game name, real-name status
 * and age from userInfo. logout clears both slots and releases the float view and timers that
 * login started.
 */
package com.belnotra.sysdk.database

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.manager.PlayGameTimingManager
import com.belnotra.sysdk.manager.ReportPlayTimeManager
import com.belnotra.sysdk.manager.TryPlayManager

object UserHelper {

    @JvmStatic
    var userInfo: UserInfo? = null
    @JvmStatic
    var smallUserInfo: SmallUserInfoEntity? = null

    /**
     * Identity comes from the sub-account, other fields from userInfo, falling back to empty
     * strings or 0 when userInfo is null.
     */
    private fun createCPUserInfo(smallUser: SmallUserInfoEntity): UserInfo {
        return UserInfo(smallUser.app_uid, smallUser.username, "", smallUser.mobile,
            smallUser.token, userInfo?.game_name ?: "", ArrayList<SmallUsername>(), SetPwdEntity("", ""),
            userInfo?.real_name_status, userInfo?.age ?: 0)

    }

    @JvmStatic
    fun logout() {
        userInfo = null
        smallUserInfo = null
        Constant.HAS_SET_PWD = true
        FloatViewManager.getInstance().hideFloatView()
        TryPlayManager.release()
        ReportPlayTimeManager.release()
        PlayGameTimingManager.release()
    }

    fun loginSuccess(userInfo: UserInfo) {
        this.userInfo = userInfo
    }

    fun smallUsernameLoginSuccess(smallUserInfoEntity: SmallUserInfoEntity) {
        this.smallUserInfo = smallUserInfoEntity
        CallbackManager.instance.loginCallback?.onLoginSuccess(createCPUserInfo(smallUserInfoEntity))
        // The visitor countdown can start only when neither isRealNaming nor isRealName is true,
        // which includes a null userInfo.
        if (!((UserHelper.userInfo?.isRealNaming() == true) || (UserHelper.userInfo?.isRealName() == true))) {
            if (Config.VISITOR_MODE) {
                TryPlayManager.startTryPlayCountdown(smallUserInfoEntity.game_duration)
            }
        }
        FloatViewManager.getInstance().showFloatView()
        ReportPlayTimeManager.start()
        // Age 0 is skipped, so age 16 starts timing while 0 or 18 does not.
        if (Config.UNDER_AGE_MODE && (UserHelper.userInfo?.age ?: 0) != 0 &&
            (UserHelper.userInfo?.age ?: 0) < 18) {
            PlayGameTimingManager.start()
        }
    }
}
