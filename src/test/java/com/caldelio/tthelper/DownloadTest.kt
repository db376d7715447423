/*
 * Drives the download flow against StubServer. A share link goes to the parse service, the video
 * is fetched and written to a file, the file is inserted into MediaStore, and a row is saved.
 * Before each test the server's request log is cleared, the host is prepared, storage write is
 * granted and the database is emptied. That way, request and row checks see only the current
 * test's work. Two tests call HomeViewModel directly, with no activity, to cover share text that
 * wraps the link.
 */
package com.caldelio.tthelper

import android.Manifest
import android.view.View
import android.widget.TextView
import com.caldelio.tthelper.stub.StubServer
import com.caldelio.tthelper.ui.home.HomeViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** A share link parsed or resolved at the stub server, the video downloaded and saved. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * The first catalogue entry, used as the known video in each test.
     */
    private val video = StubServer.catalogue[0]

    @Before
    fun setUp() {
        // Cleared for each test, so checks on requests see only this test's traffic.
        StubServer.requests.clear()
        prepareHost()
        // Granted up front, so tapping download proceeds without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        resetDatabase()
    }

    @Test
    fun knownLinkIsParsedDownloadedAndSaved() {
        val activity = launchMain()
        activity.tapDownload(shareLink(video))
        val file = downloadedFile(activity.homeViewModel())

        assertEquals(video.title, activity.findViewById<TextView>(R.id.f_home_video_title).text.toString())
        assertArrayEquals(video.bytes, file.readBytes())
        // The row is written asynchronously, so the check polls rather than reading once.
        waitUntil("the row") { savedTitles() == listOf(video.title) }
        // The MediaStore insert's display name column names the same file that the download wrote.
        assertEquals(file.name, shadowOf(activity.contentResolver).insertStatements.last().contentValues.getAsString("_display_name"))
        // The parse call reached the stub under /znjx/ and carried a timestamp of digits followed
        // by further parameters.
        assertTrue(StubServer.requests.any { Regex("^/znjx/api/parse\\?.*timestamp=\\d+&").containsMatchIn(it) })
    }

    @Test
    fun recreatedScreenShowsTheVideoWithoutFetchingItAgain() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().tapDownload(shareLink(video))
        downloadedFile(controller.get().homeViewModel())
        // Clears toasts from the first download, so a toast after recreate would point to a second
        // fetch.
        ShadowToast.reset()

        // The activity is destroyed and rebuilt; the title must show again without a new fetch
        // raising a toast.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertEquals(video.title, controller.get().findViewById<TextView>(R.id.f_home_video_title).text.toString())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun emptyLinkAsksForOneAndSendsNothing() {
        launchMain().tapDownload("")
        // A fixed wait, since a request that should never happen gives nothing to poll for.
        Thread.sleep(500) // time for a request, were one sent
        ShadowLooper.idleMainLooper()
        assertEquals("please input share link", ShadowToast.getTextOfLatestToast())
        // Nothing under /znjx/ means the empty text was rejected before the parse service.
        assertTrue(StubServer.requests.none { it.startsWith("/znjx/") })
    }

    @Test
    fun unknownLinkGivesNoCardAndNoRow() {
        val activity = launchMain()
        activity.tapDownload("https://v.douyin.com/Unknown9/")
        // The failure surfaces only as an error log under the HomeViewModel tag, so the test waits
        // for that line.
        waitUntil("the parse error") { ShadowLog.getLogsForTag("HomeViewModel").any { it.msg == "request znjx error" } }
        // The video info card stays hidden.
        assertFalse(activity.findViewById<View>(R.id.f_home_video_info).isShown)
        assertEquals(emptyList<String>(), savedTitles())
    }

    @Test
    fun douyinShareTextIsResolvedAndDownloaded() {
        val videoModel = HomeViewModel()
        // The share link is embedded in surrounding text and has to be picked out of it.
        videoModel.startTask("Look at this! https://v.douyin.com/${video.code}/ Copy the link")
        val file = downloadedFile(videoModel)

        assertEquals(video.title, videoModel.videoInfo.value!!.title)
        // The catalogue entry's author is what ends up in uniqueID.
        assertEquals(video.author, videoModel.videoInfo.value!!.uniqueID)
        assertArrayEquals(video.bytes, file.readBytes())
    }

    @Test
    fun textWithoutShareLinkSendsNothing() {
        HomeViewModel().startTask("no link in here")
        Thread.sleep(500) // time for a request, were one sent
        // With no link in the text, nothing should reach the short-link path.
        assertTrue(StubServer.requests.none { it.startsWith("/short/") })
    }
}
