/*
 * Video payload fields; each is nullable, so missing JSON keys stay null.
 */
package com.caldelio.tthelper.common.httpclient

data class GetVideoInfoRespData(
    val url: String?,
    val play_url: String?,
    val title: String?,
    val cover: String?,
    val music: String?
)
