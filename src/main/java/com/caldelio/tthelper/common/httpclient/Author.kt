/*
 * Author data parsed from JSON: a unique id plus avatar thumbnail info.
 */
package com.caldelio.tthelper.common.httpclient

data class Author(
    val avatar_thumb: UriInfo,
    val unique_id: String
)
