/*
 * Holds a video's play address and original cover, each as a UriInfo.
 */
package com.caldelio.tthelper.common.httpclient

data class Video(
    val play_addr: UriInfo,
    val origin_cover: UriInfo
)
