/*
 * Tests the pieces under the screens with no UI. It covers the HTTP services against StubServer,
 * how ResultObserver sorts failures, the DAO's insert and ordering rules, and calcSign. Each test
 * builds its own objects, such as an in-memory database, so none depends on the shared database or
 * on other tests.
 */
package com.caldelio.tthelper

import androidx.room.Room
import com.caldelio.tthelper.common.httpclient.AwService
import com.caldelio.tthelper.common.httpclient.DyClient
import com.caldelio.tthelper.common.httpclient.ResultObserver
import com.caldelio.tthelper.common.httpclient.TiktokService
import com.caldelio.tthelper.common.utils.calcSign
import com.caldelio.tthelper.model.VideoInfo
import com.caldelio.tthelper.stub.StubServer
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import java.io.IOException
import java.security.MessageDigest

/** The HTTP services, and the rules that the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class ServicesAndRulesTest {

    @Test
    fun tiktokAndAwServicesGiveTheItemListAndTheVideoBytes() {
        val video = StubServer.catalogue[1]
        val itemInfo = DyClient.createService(TiktokService::class.java)
            .getVideoID(StubServer.baseUrl + "web/api/v2/aweme/iteminfo/?item_ids=" + video.itemId).blockingFirst()
        // One item asked for, one item back with the same aweme_id.
        assertEquals(listOf(video.itemId), itemInfo.body()!!.item_list.map { it.aweme_id })

        // read as it arrives: blockingFirst cancels the call, and with it the streamed body
        val bytes = DyClient.createService(AwService::class.java)
            .downloadVideo(StubServer.fileUrl(video.itemId + ".mp4")).map { it.bytes() }.blockingFirst()
        assertArrayEquals(video.bytes, bytes)
    }

    @Test
    fun resultObserverTellsNetworkErrorsFromHttpErrors() {
        val seen = mutableListOf<Any?>()
        val observer = object : ResultObserver<String>() {
            override fun onSuccess(result: String?) {
                seen.add(result)
            }

            override fun onFailure(e: Throwable, isNetWorkError: Boolean) {
                seen.add(isNetWorkError)
            }
        }
        // Expected trace: the success hands on its body "ok"; the HTTP 500 is a failure that is
        // not a network error (false); the IOException is a network error (true).
        Observable.just(Response.success("ok")).subscribe(observer)
        Observable.just(Response.error<String>(500, "".toResponseBody())).subscribe(observer)
        Observable.error<Response<String>>(IOException("offline")).subscribe(observer)
        assertEquals(listOf("ok", false, true), seen)
    }

    @Test
    fun insertGivesIdZeroANewIdAndIgnoresAnExistingId() {
        // A fresh in-memory database, so rows from other tests never show up here.
        val dao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .build().videoInfoDao()
        fun video(id: Int, title: String) = VideoInfo(id, "play", title, "$title.mp4", null, null, null, "author")
        runBlocking {
            // Id 0 lets the database choose, so these two get ids 1 and 2.
            dao.insert(video(0, "first"))
            dao.insert(video(0, "second"))
            // Id 1 is already taken, and this insert is dropped rather than replacing "first" or
            // throwing.
            dao.insert(video(1, "clash"))
        }
        val rows = dao.getVideoInfos()
        // LiveData computes its value only while observed, so an empty observer starts the query.
        rows.observeForever {}
        waitUntil("the rows") { rows.value != null }
        // Ordered by id, highest first: (2, second) then (1, first), with "clash" absent.
        assertEquals(listOf(2 to "second", 1 to "first"), rows.value!!.map { it.id to it.title })
    }

    @Test
    fun calcSignIsTheUpperCaseMd5OfItsText() {
        // The signed text is text=<url>&ts=<timestamp>&key=<key>, and the timestamp goes in
        // exactly as the given string, here 1.5E9.
        val text = "text=https://v.douyin.com/Ab12Cd/&ts=1.5E9&key=YOUR_SIGN_KEY"
        // Each digest byte becomes two upper-case hex digits, giving 32 characters in all.
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(md5, calcSign("https://v.douyin.com/Ab12Cd/", "1.5E9"))
    }
}
