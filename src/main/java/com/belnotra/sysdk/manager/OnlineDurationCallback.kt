/*
 * Retrofit callback for a BaseResp<Any> call whose response and failure handlers both do nothing,
 * so the call's results are dropped.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.entity.BaseResp

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineDurationCallback : Callback<BaseResp<Any>> {

    override fun onResponse(call: Call<BaseResp<Any>>, response: Response<BaseResp<Any>>) {
    }

    override fun onFailure(call: Call<BaseResp<Any>>, t: Throwable) {
    }
}
