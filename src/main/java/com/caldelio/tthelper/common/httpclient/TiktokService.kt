/*
 * Fetches item info from an absolute URL given per call, which overrides the base URL.
 */
package com.caldelio.tthelper.common.httpclient

import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface TiktokService {

    @GET
    fun getVideoID(@Url url: String) :
            Observable<Response<GetItemInfoResp>>
}
