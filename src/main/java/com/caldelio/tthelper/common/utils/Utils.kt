/*
 * Helpers that scale a transfer offset onto a progress bar and build hex MD5 digests, including an
 * uppercase signature over text, a timestamp and a fixed key.
 */
package com.caldelio.tthelper.common.utils

import android.widget.ProgressBar
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Example: offset 50 of total 200 on a bar with max 100 gives 0.25 × 100 = 25.
 */
fun calcProgressToView(progressBar: ProgressBar, offset: Long, total: Long) =
    progressBar.setProgress((offset.toFloat() / total * progressBar.max).toInt())

fun String.toMd5(): String {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    // Signum 1 reads the digest as positive, and padStart restores the leading zeros that
    // toString(16) drops.
    return BigInteger(1, bytes).toString(16).padStart(32, '0')
}

@Throws(NoSuchAlgorithmException::class)
fun md5(content: String): String {
    val hash = MessageDigest.getInstance("MD5").digest(content.toByteArray())
    val bi = BigInteger(1, hash)
    return bi.toString(16).padStart(32, '0').toUpperCase()
}

fun calcSign(text: String, ts: String): String = ("text=$text&ts=$ts&key=YOUR_SIGN_KEY").toMd5().toUpperCase()
