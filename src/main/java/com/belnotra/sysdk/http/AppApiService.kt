/*
 * Declares the Retrofit endpoint that fetches the SDK question list wrapped in BaseResp.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.QuestionDataEntity
import retrofit2.Call
import retrofit2.http.GET

interface AppApiService {


    @GET("v1/question/sdk-question")
    fun getQuestionData():Call<BaseResp<List<QuestionDataEntity>>>

}
