/*
 * Fetches red-point info for the current user and hands the parsed data to a NewInfoCallback.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.RedPointNewEntity
import com.belnotra.sysdk.utils.MD5Util
import retrofit2.Call
import retrofit2.Response
import kotlin.jvm.JvmStatic

object FloatRedPointManager {
    
    interface Callback {
        fun getNewActivityId(id:String)
    }

    interface NewInfoCallback {

        fun getNewInfo(redPointNewEntity: RedPointNewEntity)
    }

    @JvmStatic
    fun getNewInfo(callback: NewInfoCallback) {
        // The signature is the MD5 of these query-style fields with the client key appended; with
        // no logged-in user the uid part becomes the text null.
        val str = "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        RetrofitClient.api.getNewRedPoint(MD5Util.getMD5(str)).enqueue(object : retrofit2.Callback<BaseResp<RedPointNewEntity>> {
            override fun onResponse(call: Call<BaseResp<RedPointNewEntity>>, response: Response<BaseResp<RedPointNewEntity>>) {
                // The callback runs only when the body and its data are non-null; on failure
                // nothing is reported.
                response.body()?.let { 
                    it.data?.let {
                        callback.getNewInfo(it)
                    }
                }
            }

            override fun onFailure(call: Call<BaseResp<RedPointNewEntity>>, t: Throwable) {
            }

        })
    }
}
