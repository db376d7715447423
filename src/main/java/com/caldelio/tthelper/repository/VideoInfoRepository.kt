/*
 * Wraps the DAO for callers by exposing its live list, stamping each video with the current
 * formatted time before inserting it, and deleting by id. One shared instance is built lazily from
 * the AppDatabase DAO.
 */
package com.caldelio.tthelper.repository

import androidx.lifecycle.LiveData
import com.caldelio.tthelper.AppDatabase
import com.caldelio.tthelper.common.utils.DateUtil
import com.caldelio.tthelper.dao.VideoInfoDao
import com.caldelio.tthelper.model.VideoInfo

class VideoInfoRepository(private val videoInfoDao: VideoInfoDao) {

    val videoInfos: LiveData<List<VideoInfo>> = videoInfoDao.getVideoInfos()

    suspend fun insert(videoInfo: VideoInfo) {
        // This overwrites any createTime the caller set.
        videoInfo.createTime = DateUtil.curFmtTime
        videoInfoDao.insert(videoInfo)
    }

    suspend fun deleteByVideoID(id: Int) {
        videoInfoDao.deleteByID(id)
    }

    companion object {
        @Volatile
        private var INSTANCE: VideoInfoRepository? = null

        /**
         * The volatile field makes the write visible to other threads, and the second check inside
         * synchronized stops two racing callers from building two repositories.
         */
        private fun getInstance(videoInfoDao: VideoInfoDao) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: VideoInfoRepository(videoInfoDao).also { INSTANCE = it }
            }

        val instance: VideoInfoRepository by lazy {
            val videoInfoDao = AppDatabase.getInstance().videoInfoDao()
            getInstance(videoInfoDao)
        }
    }

}
