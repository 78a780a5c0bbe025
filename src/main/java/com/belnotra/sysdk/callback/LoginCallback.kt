/*
 * Receives the logged-in user on success, or a cancel notice.
 */
package com.belnotra.sysdk.callback

import com.belnotra.sysdk.entity.UserInfo

interface LoginCallback {
    fun onLoginSuccess(userInfo: UserInfo)
    fun onLoginCancel()
}
