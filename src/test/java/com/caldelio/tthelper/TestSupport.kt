package com.caldelio.tthelper

import com.liulishuo.okdownload.OkDownloadProvider
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import kotlin.concurrent.thread

/**
 * Does for the app what Android does and Robolectric does not: creates the manifest's providers
 * before the app runs (Picasso and OkDownload take their context from theirs), and reports free
 * disk space (OkDownload checks it before it writes).
 */
fun prepareHost() {
    ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.caldelio.tthelper.com.squareup.picasso")
    Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.caldelio.tthelper.com.liulishuo.okdownload")
}

/** Runs the main looper until the condition holds; fails after about 30 s. */
fun waitUntil(what: String, condition: () -> Boolean) {
    repeat(1500) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Room refuses queries on the main thread, which is the test's own. */
private fun <T> offMain(work: () -> T): T {
    var result: T? = null
    thread { result = work() }.join()
    @Suppress("UNCHECKED_CAST")
    return result as T
}

fun resetDatabase() = offMain { AppDatabase.getInstance().clearAllTables() }

fun savedTitles(): List<String> = offMain {
    AppDatabase.getInstance().query("SELECT title FROM video_info ORDER BY id DESC", null).use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
    }
}
