package com.caldelio.tthelper

import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.caldelio.tthelper.common.utils.FileUtil
import com.caldelio.tthelper.stub.StubServer
import com.caldelio.tthelper.ui.home.HomeViewModel
import com.liulishuo.okdownload.OkDownloadProvider
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Does for the app what Android does and Robolectric does not: creates the manifest's providers
 * before the app runs (Picasso and OkDownload take their context from theirs), and reports free
 * disk space (OkDownload checks it before it writes).
 */
fun prepareHost() {
    // A million blocks, all free and available, on the root path, so OkDownload's free-space check
    // passes.
    ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.caldelio.tthelper.com.squareup.picasso")
    Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.caldelio.tthelper.com.liulishuo.okdownload")
}

/** Runs the main looper, 20 ms of its clock at a time, until the condition holds; fails after about 30 s. */
fun waitUntil(what: String, condition: () -> Boolean) {
    // 1500 rounds of 20 ms is the 30 s of looper clock.
    repeat(1500) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        if (condition()) return
        // Idling advances only the looper's clock, so a real pause gives download and server
        // threads time to run.
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Room refuses queries on the main thread, which is the test's own. */
private fun <T> offMain(work: () -> T): T {
    var result: T? = null
    // Joining the thread makes its write to result visible here.
    thread { result = work() }.join()
    @Suppress("UNCHECKED_CAST")
    return result as T
}

fun resetDatabase() = offMain { AppDatabase.getInstance().clearAllTables() }

fun savedTitles(): List<String> = offMain {
    // Newest row first, since ids go up with each save.
    AppDatabase.getInstance().query("SELECT title FROM video_info ORDER BY id DESC", null).use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
    }
}

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * The link sits inside other words, as in a shared message, so the app must find the URL in the
 * text.
 */
fun shareLink(video: StubServer.Video) = "See https://v.douyin.com/${video.code}/ now"

/** Types the link into Home's field and taps the download button. */
fun MainActivity.tapDownload(link: String) {
    // Clears older toasts so a wait for this tap's toast cannot match an earlier one.
    ShadowToast.reset()
    findViewById<EditText>(R.id.f_home_url_edt).setText(link)
    findViewById<View>(R.id.f_home_download_fab).performClick()
}

/**
 * Throws if no fragment is tagged "home".
 */
fun MainActivity.homeViewModel(): HomeViewModel =
    ViewModelProvider(supportFragmentManager.findFragmentByTag("home")!!).get(HomeViewModel::class.java)

/** Waits for "download success" and gives the downloaded file. */
fun downloadedFile(videoModel: HomeViewModel): File {
    waitUntil("download success") { ShadowToast.getTextOfLatestToast() == "download success" }
    val dir = FileUtil.getInstance().getAppPrivateDirFile(Environment.DIRECTORY_DCIM)
    // The name comes from the view model's current video info, so this throws if none is set yet.
    return File(dir, videoModel.videoInfo.value!!.fileName)
}
