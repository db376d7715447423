/*
 * Item list response: a status code and the parsed items.
 */
package com.caldelio.tthelper.common.httpclient

data class GetItemInfoResp(
    val status_code: Int,
    val item_list: List<ItemInfo>
)
