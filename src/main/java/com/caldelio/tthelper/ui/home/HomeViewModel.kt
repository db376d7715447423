/*
 * Turns a shared video link into a downloaded video file and exposes the download's progress
 * through LiveData. startTask takes the short-link code out of the shared text and requests it. It
 * reads the item id from the response's location header, then fetches the item details, publishes
 * a VideoInfo and starts the download. reqZNJX is a separate path: it asks another service for
 * details using a timestamp and signature, and only publishes the VideoInfo. During a download the
 * listener keeps totalLength and offset current, and on completion it registers the file with the
 * media store and saves the VideoInfo through the repository.
 */
package com.caldelio.tthelper.ui.home

import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.kotlin.listener.createListener4WithSpeed
import com.caldelio.tthelper.MyApplication
import com.caldelio.tthelper.common.httpclient.DyClient
import com.caldelio.tthelper.common.httpclient.DyService
import com.caldelio.tthelper.common.httpclient.GetItemInfoResp
import com.caldelio.tthelper.common.httpclient.GetVideoInfoResp
import com.caldelio.tthelper.common.httpclient.IDyClient
import com.caldelio.tthelper.common.httpclient.ResultObserver
import com.caldelio.tthelper.common.httpclient.VideoInfoService
import com.caldelio.tthelper.common.httpclient.ZNJXClient
import com.caldelio.tthelper.common.httpclient.ZNJXService
import com.caldelio.tthelper.common.httpclient.executeResult
import com.caldelio.tthelper.common.utils.FileUtil
import com.caldelio.tthelper.common.utils.calcSign
import com.caldelio.tthelper.model.VideoInfo
import com.caldelio.tthelper.repository.VideoInfoRepository
import kotlinx.coroutines.launch
import retrofit2.Response

class HomeViewModel : ViewModel() {
    val TAG = "HomeViewModel"
    var totalLength = MutableLiveData<Long>()
    /**
     * Bytes received so far: set from totalOffset when the download info is ready, then from
     * currentOffset on every progress callback.
     */
    var offset = MutableLiveData<Long>()
    /**
     * The video most recently parsed by either request path; it is set before any download starts.
     */
    var videoInfo = MutableLiveData<VideoInfo>()
    // the videoInfo whose download the view has started, so a recreated view does not start it again
    var handledVideoInfo: VideoInfo? = null

    /**
     * Starting totalLength at 1 and offset at 0 makes offset/totalLength read 0 before the first
     * download reports its size, with no zero divisor.
     */
    init {
        totalLength.value = 1L
        offset.value = 0
    }

    fun startTask(shareText: String) {
        // An empty string means no share link was found, so nothing is requested.
        val subPath = extractShareLinkSubPath(shareText)
        if (subPath == "") {
            Log.e(TAG, "get share link sub path error")
            return
        }


        // The item id comes from the response header, so onNext does the work; onSuccess ignores
        // the body.
        DyClient.createService(DyService::class.java).getItemId(subPath).executeResult(
            object : ResultObserver<GetItemInfoResp>() {
                override fun onSuccess(result: GetItemInfoResp?) {

                }

                override fun onFailure(e: Throwable, isNetWorkError: Boolean) {
                    Log.e(TAG, "get share link error", e)
                }

                // the item id is taken from the redirect target of the share link
                override fun onNext(response: Response<GetItemInfoResp>) {
                    // A missing location header becomes "", which fails the match and stops here;
                    // a location whose path is /share/video/7123/ gives "7123".
                    val itemId = extractItemId(response.headers()["location"] ?: "")
                    if (itemId == "") {
                        Log.e(TAG, "get item id error")
                        return
                    }
                    getVideoInfo(itemId)
                }
            }
        )

    }

    private fun extractShareLinkSubPath(shareText: String): String {
        // "https*" accepts http or https, and group 1 captures the alphanumeric code after the
        // host; because of the star it may be empty, and an empty code is treated as no match by
        // the caller. For example, text ending in a short link with code abc12 yields "abc12".
        val matchResult = Regex("https*://v.douyin.com/([\\da-zA-Z]*)/{0}").find(shareText)
        if (matchResult != null) {
            val groupVal = matchResult.groupValues
            if (groupVal.size < 2) {
                Log.e(TAG, "extractShareLinkSubPath error")
                return ""
            }
            return groupVal[1]
        }
        return ""
    }

    private fun extractItemId(playLink: String): String {
        // Only the digits between /share/video/ and the next slash are captured, so a link without
        // that trailing slash gives "".
        val matchResult = Regex("https*://www.iesdouyin.com/share/video/([0-9]+)/").find(playLink)
        if (matchResult != null) {
            val groupVal = matchResult.groupValues
            if (groupVal.size < 2) {
                Log.e(TAG, "extractVideoItemId")
                return ""
            }
            return groupVal[1]
        }
        return ""
    }

    /**
     * Fetches item details by id and, on a usable answer, both publishes the VideoInfo and starts
     * its download.
     */
    private fun getVideoInfo(itemId: String) {
        IDyClient.createService(VideoInfoService::class.java).getItemInfo(itemId).executeResult(
            object : ResultObserver<GetItemInfoResp>() {
                override fun onSuccess(result: GetItemInfoResp?) {
                    // A null body or an empty item_list stops here; otherwise only the first item
                    // is used, and from each URL list only its first entry.
                    if (result == null || result.item_list.isEmpty()) {
                        Log.e(TAG, "get video error")
                        return
                    }
                    val videoInfo = VideoInfo(
                        0,
                        result.item_list[0].video.play_addr.url_list[0],
                        result.item_list[0].desc,
                        (System.currentTimeMillis()/1000.0).toString(),
                        result.item_list[0].video.origin_cover.url_list[0],
                        "",
                        result.item_list[0].author.avatar_thumb.url_list[0],
                        result.item_list[0].author.unique_id
                    )

                    // The VideoInfo is published before the download starts, so observers get the
                    // details first.
                    this@HomeViewModel.videoInfo.value = videoInfo
                    downloadVideo(videoInfo)
                }

                override fun onFailure(e: Throwable, isNetWorkError: Boolean) {
                    Log.e(TAG, "get video info error", e)
                }

            }
        )
    }

    fun reqZNJX(url: String) {
        // The same whole-second timestamp string is sent in the request and fed to calcSign, so
        // the request and its signature agree.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
            ZNJXClient.createService(ZNJXService::class.java)
                .getVideoInfo(
                    url = url,
                    timestamp = timeStamp,
                    sign = calcSign(
                        text = url,
                        ts = timeStamp
                    )
                ).executeResult(
            object : ResultObserver<GetVideoInfoResp>() {

                override fun onSuccess(result: GetVideoInfoResp?) {

                    if (result != null) {
                        // Unlike getVideoInfo, this path only publishes the VideoInfo and never
                        // calls downloadVideo; the fourth argument here is epoch milliseconds
                        // followed by ".mp4".
                        val videoInfo = VideoInfo(
                            0,
                            result.data.play_url,
                            result.data.title,
                            System.currentTimeMillis().toString() + ".mp4",
                            result.data.cover,
                            result.data.music,
                            "",
                            ""
                        )

                        this@HomeViewModel.videoInfo.value = videoInfo
                        Log.e(TAG, "success")
                    } else {
                        Log.e(TAG, "get result error")
                    }

                }

                override fun onFailure(e: Throwable, isNetWorkError: Boolean) {
                    Log.d(TAG, "request znjx error")
                }
            }
        )

    }

    /**
     * Returns silently when playUrl is null or empty. Otherwise it saves into the app-private DCIM
     * directory under videoInfo.fileName; if that directory is null, only the toast appears.
     */
    fun downloadVideo(videoInfo: VideoInfo) {
        if (videoInfo.playUrl.isNullOrEmpty()) {
            return
        }
        Toast.makeText(MyApplication.context, "start download video!!!", Toast.LENGTH_LONG)
            .show()
        val filePath =
            FileUtil.getInstance().getAppPrivateDirFile(Environment.DIRECTORY_DCIM)
        if (filePath != null) {
            val task = DownloadTask.Builder(videoInfo.playUrl, filePath)
                .setFilename(videoInfo.fileName)
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(30)
                // download again even if the same task has already completed in the past.
                .setPassIfAlreadyCompleted(false)
                .build()
            // enqueue starts the download without waiting for it; the listener keeps the same
            // videoInfo so completion can find the file and store the record.
            task?.enqueue(downVideoListener(videoInfo))
        }

    }

    /**
     * Progress is reported in bytes: info-ready sets both the total and the starting offset, and
     * each progress callback replaces the offset.
     */
    private fun downVideoListener(videoInfo: VideoInfo): DownloadListener =
        createListener4WithSpeed(
            onInfoReadyWithSpeed = { _, info, _, _ ->
                this@HomeViewModel.totalLength.value = info.totalLength
                this@HomeViewModel.offset.value = info.totalOffset
            },
            onProgressWithSpeed = { _, currentOffset, taskSpeed ->
                this@HomeViewModel.offset.value = currentOffset
            },
            onTaskEndWithSpeed = { task, cause, realException, model ->
                task.tag = null
                if (cause == EndCause.COMPLETED) {
                    // The path is rebuilt from the same directory and fileName used in
                    // downloadVideo, so it points at the finished file.
                    val path = Uri.withAppendedPath(
                        Uri.fromFile(
                            FileUtil.getInstance()
                                .getAppPrivateDirFile(Environment.DIRECTORY_DCIM)
                        ),
                        videoInfo.fileName
                    ).path
                    if (path != null) {
                        FileUtil.getInstance().insertVideoToMediaStore(path)
                    }

                    // The repository insert runs in viewModelScope, so it is cancelled if this
                    // ViewModel is cleared first.
                    viewModelScope.launch {
                        VideoInfoRepository.instance.insert(videoInfo)
                    }


                    Toast.makeText(MyApplication.context, "download success", Toast.LENGTH_SHORT)
                        .show()
                }
                if (realException != null) {
                    // Any exception is logged, whatever the end cause was.
                    Log.e(TAG, "download error", realException)
                }
                Log.d(TAG, "connectEnd")
            })
}
