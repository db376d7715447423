package com.caldelio.tthelper.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A new formatter on each read, as SimpleDateFormat keeps state between calls; Locale.US gives
 * ASCII digits.
 */
object DateUtil {
    /** The current time in the form of VideoInfo's default createTime, such as 2020-07-03 00:00:00. */
    val curFmtTime: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
