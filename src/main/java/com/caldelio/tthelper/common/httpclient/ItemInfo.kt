/*
 * One item parsed from JSON: its id, video, description and author.
 */
package com.caldelio.tthelper.common.httpclient

data class ItemInfo(
        val aweme_id: String,
        val video: Video,
        val desc: String,
        val author: Author
)
