/*
 * Retrofit call that GETs any absolute URL and streams the raw body unbuffered, instead of reading
 * it into memory.
 */
package com.caldelio.tthelper.common.httpclient

import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AwService {
    @Streaming
    @GET
    fun downloadVideo(@Url url:String): Observable<ResponseBody>
}
