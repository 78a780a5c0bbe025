/*
 * Collects Calls so they can be canceled in one step.
 */
package com.belnotra.sysdk.http

import retrofit2.Call

/**
 * Description: OkHttp 请求保存类
 */
class CallStores {

    private val mCalls = ArrayList<Call<*>>()

    /**
     * 添加Call
     */
    fun add(call: Call<*>) = mCalls.add(call)

    /**
     * 清除
     */
    fun clear() {
        mCalls.iterator().forEach {
            // Only calls already executed and not yet canceled get canceled; every call is dropped
            // from the list.
            if (!it.isCanceled && it.isExecuted) it.cancel()
        }
        mCalls.clear()
    }
}
