/*
 * Covers what follows a download: the Finish list with its order and delete, playing and sharing
 * the file, the options menu's rate and share items, and the storage permission prompt. Setup
 * prepares the host, grants write permission and empties the database; StubServer's request log is
 * not cleared here. Videos are downloaded through Home and awaited one at a time. The other
 * screens are then checked through Robolectric shadows, which record started activities, toasts
 * and permission requests. Tests that need a clean state reset toasts themselves, because the
 * shadows keep the latest toast across clicks.
 */
package com.caldelio.tthelper

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.caldelio.tthelper.stub.StubServer
import com.caldelio.tthelper.ui.video.VideoActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

/** The Finish list, play, share, the options menu and the storage permission. */
@RunWith(RobolectricTestRunner::class)
class FinishAndActionsTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Granted in setUp and denied only inside the permission test.
     */
    private val write = Manifest.permission.WRITE_EXTERNAL_STORAGE

    @Before
    fun setUp() {
        prepareHost()
        shadowOf(application).grantPermissions(write)
        resetDatabase()
    }

    @Test
    fun finishListsSavedVideosNewestFirstAndDeletesOne() {
        val activity = launchMain()
        // Each download is awaited before the next starts, so rows are saved in catalogue order.
        for (video in StubServer.catalogue) {
            activity.tapDownload(shareLink(video))
            downloadedFile(activity.homeViewModel())
        }
        // Setting the selected item fires the navigation listener, which shows Finish.
        activity.findViewById<BottomNavigationView>(R.id.main_nav).selectedItemId = R.id.nav_finish
        val list = activity.findViewById<RecyclerView>(R.id.f_finish_rv)
        // Rows are read from the child views RecyclerView has laid out.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        fun titles() = rows().map { it.findViewById<TextView>(R.id.item_video_title).text.toString() }
        // Destructuring takes the first two entries, so the catalogue must hold at least two or
        // this throws.
        val (first, second) = StubServer.catalogue

        // Newest first: for catalogue [A, B], the titles read [B, A].
        waitUntil("both rows") { titles() == listOf(second.title, first.title) }
        val createTime = rows()[0].findViewById<TextView>(R.id.item_video_create_time).text
        // createTime follows yyyy-MM-dd HH:mm:ss, for example 2020-07-03 00:00:00.
        assertTrue(createTime.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        // Deleting the top row, the second video, should leave only the first.
        rows()[0].findViewById<View>(R.id.item_video_delete).performClick()
        waitUntil("the other row alone") { titles() == listOf(first.title) }
    }

    @Test
    fun playAndShareTheDownloadedVideo() {
        val activity = launchMain()
        activity.tapDownload(shareLink(StubServer.catalogue[0]))
        val file = downloadedFile(activity.homeViewModel())

        // Play starts VideoActivity with the file's path in the video_path extra.
        activity.findViewById<View>(R.id.f_home_play_ac).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, play.component?.className)
        assertEquals(file.path, play.getStringExtra("video_path"))
        // The recorded intent is fed into a real VideoActivity to check that it plays that path.
        val player = Robolectric.buildActivity(VideoActivity::class.java, play).setup().get()
        // VideoActivity sets the VideoView as its content view, so the view is the content frame's
        // first child.
        val videoView = player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoView
        assertEquals(file.path, shadowOf(videoView).videoPath)
        // START is the state the view reaches after the start call in onCreate.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).currentVideoState)

        activity.findViewById<View>(R.id.f_home_share_ac).performClick()
        // Share opens a chooser; the SEND intent inside it carries the file.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The read grant on the uri is what lets the receiving app open it.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // The content uri resolves through the FileProvider to the same bytes as the file.
        assertArrayEquals(file.readBytes(), activity.contentResolver.openInputStream(uri)!!.readBytes())
    }

    @Test
    fun playAndShareWithNoVideoSayNotFound() {
        val activity = launchMain()
        // With nothing downloaded, both actions give the same toast and start no activity.
        for (action in listOf(R.id.f_home_play_ac, R.id.f_home_share_ac)) {
            // Reset for each action, so the toast read is the one this click made.
            ShadowToast.reset()
            activity.findViewById<View>(action).performClick()
            assertEquals("not find video", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun optionsMenuRatesInTheStoreAppElseOnTheWebElseSaysSoAndSharesTheApp() {
        val activity = launchMain()
        val store = "details?id=" + activity.packageName
        // Clears toasts, clicks the rate item and returns the activity started, or null when none
        // was.
        fun rate(): Intent? {
            ShadowToast.reset()
            shadowOf(activity).clickMenuItem(R.id.menu_rate)
            return shadowOf(activity).nextStartedActivity
        }
        // Registers a fake activity that answers ACTION_VIEW for this uri, so an intent for it
        // resolves.
        fun handle(uri: Uri) = shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, uri),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })

        // No handler exists yet for either uri, so nothing starts and a toast asks for Google
        // Play.
        assertNull(rate())
        assertEquals("You need to install Google Play!!!", ShadowToast.getTextOfLatestToast())
        val web = Uri.parse("https://play.google.com/store/apps/$store")
        // Only the web uri resolves, so rating falls back to the store web page.
        handle(web)
        assertEquals(web, rate()?.data)
        val market = Uri.parse("market://$store")
        // Once the market uri resolves as well, it is chosen ahead of the web page.
        handle(market)
        assertEquals(market, rate()?.data)

        shadowOf(activity).clickMenuItem(R.id.menu_share)
        // The share item sends the same store web link as its text.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/$store", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun actionsAskForStoragePermissionWhenMissingAndGoOn() {
        // Each action is paired with the toast it shows after proceeding, since no link or video
        // is present.
        val actions = mapOf(
            R.id.f_home_download_fab to "please input share link",
            R.id.f_home_play_ac to "not find video",
            R.id.f_home_share_ac to "not find video"
        )
        for ((action, toast) in actions) {
            // Denied again before each launch, so every action meets a missing permission.
            shadowOf(application).denyPermissions(write)
            val activity = launchMain()
            activity.findViewById<View>(action).performClick()
            ShadowLooper.idleMainLooper()
            val request = shadowOf(activity).lastRequestedPermission
            assertTrue(write in request.requestedPermissions)
            // The action's usual toast is the latest one, not a refusal.
            assertEquals(toast, ShadowToast.getTextOfLatestToast())

            // allowed: PermissionX runs one request at a time, and this one ends here
            shadowOf(application).grantPermissions(*request.requestedPermissions)
            // One grant result per requested permission, because the two arrays must line up.
            val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
            ShadowLooper.idleMainLooper()
        }
    }
}
