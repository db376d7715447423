package com.caldelio.tthelper.common.httpclient

import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The path has no leading slash, so a path prefix in the base URL, such as /znjx/ in the tests, is
 * kept.
 */
interface ZNJXService {

    /**
     * The sign is calcSign of the url and the same timestamp string that is sent.
     */
    @GET("api/parse")
    fun getVideoInfo(
        @Query("url") url: String,
        @Query("timestamp") timestamp: String,
        @Query("sign") sign: String
    ): Observable<Response<GetVideoInfoResp>>
}
