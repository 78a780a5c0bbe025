/*
 * Function object invoked with a Network.Execute. It first registers what to do when the offline
 * report succeeds, then sends that report with the given sign.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils

class ExitGameAction(private val dialog: BaseDialog, private val sign: String) :
    (Network.Execute<Any>) -> Unit {

    override fun invoke(exe: Network.Execute<Any>) {
        // On success the dialog closes first. Then the registered exit callback runs if one
        // exists, otherwise the app exits directly.
        exe.onCodeSuccess {
            dialog.dismissAllowingStateLoss()
            //获取退出游戏的回调
            val exitGameCallback = CallbackManager.instance.exitGameCallback
            if (exitGameCallback != null) {
                //执行回调完成退出游戏操作
                exitGameCallback.onExitGame()
            } else {
                //直接退出游戏
                AppUtils.exitGame()
            }
        }
        exe.request(
            ContextProvider.context,
            RetrofitClient.api.reportOffline(sign = sign)
        )
    }
}
