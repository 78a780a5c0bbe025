package com.belnotra.sysdk.http

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.QuestionDataEntity
import d.Call
import d.r.GET

interface AppApiService {


    /**
     * Returns the question list wrapped in BaseResp; paths resolve against AppRetrofitClient's
     * base URL.
     */
    @GET("v1/question/sdk-question")
    fun getQuestionData():Call<BaseResp<List<QuestionDataEntity>>>

}
