package com.belnotra.sysdk.manager

import com.belnotra.sysdk.entity.BaseResp

import d.b_2
import d.d_2
import d.n

/**
 * Both handlers are empty, so the call's response and any failure are ignored.
 */
class OnlineDurationCallback : d_2<BaseResp<Any>> {

    override fun onResponse(call: b_2<BaseResp<Any>>, response: n<BaseResp<Any>>) {
    }

    override fun onFailure(call: b_2<BaseResp<Any>>, t: Throwable) {
    }
}
