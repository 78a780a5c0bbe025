/*
 * Runs SDK start-up: it gathers the machine code, channel and ext value, sends a signed init
 * request while a loading dialog shows, then stores the returned InitEntity flags in Config and
 * SdkRepositoryInterface. The caller hears back only through InitCallback: onFailed on a network
 * error or empty data, onSuccess once the privacy agreement is accepted, and nothing when the
 * service reports itself closed. A failed request offers a retry dialog that runs init again from
 * the start.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import android.util.Log
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.http.callback.InitCallback
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.ui.login.CloseServiceDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.ChannelUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadingDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.jvm.JvmStatic

object InitManager {

    @JvmStatic
    fun init(activity: Activity, initCallback: InitCallback) {
        LogUtils.d("魔玩初始化InitManager开始")

        LogUtils.d("魔玩初始化machineCode开始")
        val machineCode = AppTool.getImei(activity)
        LogUtils.d("machineCode:$machineCode")
        // The same value is also signed into the init request below.
        SdkRepositoryInterface.getInstance().machineCode = machineCode
        LogUtils.d("魔玩初始化machineCode结束")

        LogUtils.d("魔玩初始化Channel开始")
        val channel = SdkConstants.getChannelId()
        LogUtils.d("channel:$channel")
        LogUtils.d("魔玩初始化Channel结束")

        LogUtils.d("魔玩初始化ext开始")
        val ext = ChannelUtils.getExt(activity)
        LogUtils.d("ext:$ext")
        LogUtils.d("魔玩初始化ext结束")

        // Signature input holds fixed version and system values plus the machine code, with the
        // client key after the last field; only its MD5 is sent, beside ext.
        val str = "appid=${SdkConstants.APP_ID}&channel=$channel&version=5.0&system=1&machine_code=${machineCode}${SdkConstants.CLIENT_KEY}"

        // A new dialog is made on each call and both callbacks dismiss it first, so each retry
        // shows and hides its own.
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        RetrofitClient.api.doInit(ext, MD5Util.md5(str))
            .enqueue(object : Callback<BaseResp<InitEntity>> {
                override fun onFailure(call: Call<BaseResp<InitEntity>>, t: Throwable) {
                    loadingDialog.dismiss()

                    LogUtils.d("魔玩初始化InitManager onFailure start")
                    val handleThrowable = ThrowableHandler.handleThrowable(t)
                    val dialog = CommonDialog.newInstance("初始化", "初始化失败,请重试!", false, false, "重试")
                    // Confirming dismisses the dialog and calls init again, so onFailed can fire
                    // once for every failed attempt before any onSuccess.
                    dialog.setConfirmListener { _, commonDialog ->
                        commonDialog.dismissAllowingStateLoss()
                        init(activity, initCallback)
                    }
                    dialog.show(activity)

                    initCallback.onFailed(handleThrowable.msg)
                    LogUtils.d("魔玩初始化InitManager onFailure结束")
                }

                override fun onResponse(call: Call<BaseResp<InitEntity>>, response: Response<BaseResp<InitEntity>>) {
                    loadingDialog.dismiss()
                    LogUtils.d("魔玩初始化InitManager onSuccess start")
                    response.body()?.data?.let { initEntity ->
                        LogUtils.d("魔玩初始化InitManager onSuccess结束")
                        // The Config flags are written before SdkRepositoryInterface.init, so
                        // anything reading them during that init sees this response's values.
                        Config.PAY_MODE_H5 = initEntity.isH5PayMode()
                        Config.IS_TO_MWSY = initEntity.isToMwsy()
                        Config.UNDER_AGE_MODE = initEntity.isUnderAgeMod()
                        Config.VISITOR_MODE = initEntity.isVisitorMod()
                        Config.FORCE_REAL_NAME = initEntity.isForceRealName()
                        Config.initEntity = initEntity
                        if (initEntity.isSupportAccelerate()) {
                            // A missing speed_up library is only logged, and init carries on
                            // without it.
                            try {
                                System.loadLibrary("speed_up")
                            } catch (e: Throwable) {
                                Log.i("BelnoTraGame", "speed_up.so加载失败，请检查是否集成")
                            }
                        }
                        SdkRepositoryInterface.getInstance().init(initEntity)
                        if (initEntity.isCloseService()) {
                            CloseServiceDialog().show(activity)
                            // Returns with no callback, so the caller gets neither onSuccess nor
                            // onFailed when the service is closed.
                            return
                        } else {
                            // If the agreement was accepted before, success is reported at once;
                            // otherwise only the agreement dialog's OK reports it.
                            if (PreferencesHelper.isAgreePrivate()) {
                                initCallback.onSuccess()
                            } else {
                                showPrivateAgreeDialog(activity, initCallback)
                            }
                        }
                    }?:let {
                        initCallback.onFailed("初始化失败,请重试!")
                    }
                }
            })
    }

    /**
     * onSuccess runs only from the OK listener, so if the agreement is never confirmed the caller
     * is never told.
     */
    fun showPrivateAgreeDialog(activity: Activity, initCallback: InitCallback) {
        val dialog = UserPrivateAgreementDialog()
        dialog.setOKClickListener { initCallback.onSuccess() }
        dialog.show(activity)
    }

}
