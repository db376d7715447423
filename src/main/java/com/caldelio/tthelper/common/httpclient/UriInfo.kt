/*
 * Image reference: a uri string plus a list of URL strings.
 */
package com.caldelio.tthelper.common.httpclient

data class UriInfo(
    val uri: String,
    val url_list: List<String>
)
