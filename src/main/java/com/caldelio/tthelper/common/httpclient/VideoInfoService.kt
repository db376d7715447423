/*
 * Retrofit API for item info: sends the id as item_ids and returns the raw Response.
 */
package com.caldelio.tthelper.common.httpclient

import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface VideoInfoService {

    @GET("web/api/v2/aweme/iteminfo/")
    fun getItemInfo(@Query("item_ids") itemId: String):
            Observable<Response<GetItemInfoResp>>
}
