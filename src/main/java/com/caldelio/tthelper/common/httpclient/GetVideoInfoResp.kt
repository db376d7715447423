/*
 * Response envelope holding a code, a message and a nested data payload.
 */
package com.caldelio.tthelper.common.httpclient

data class GetVideoInfoResp(
    val code: Int,
    val msg: String,
    val data: GetVideoInfoRespData
)
