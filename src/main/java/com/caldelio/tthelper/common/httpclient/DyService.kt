/*
 * GET relative to the base URL; @Path encodes its value, so a slash becomes %2F.
 */
package com.caldelio.tthelper.common.httpclient

import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface DyService {

    @GET("{sub_path}")
    fun getItemId(@Path("sub_path") subPath:String) :
            Observable<Response<GetItemInfoResp>>

}
