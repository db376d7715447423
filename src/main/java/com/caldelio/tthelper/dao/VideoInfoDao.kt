/*
 * Room queries on the videoInfo table: a live list with the highest id first, plus suspend insert
 * and delete by id.
 */
package com.caldelio.tthelper.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldelio.tthelper.model.VideoInfo

@Dao
interface VideoInfoDao {

    /**
     * Room re-emits this list whenever the table changes.
     */
    @Query("SELECT * FROM videoInfo ORDER BY id DESC")
    fun getVideoInfos(): LiveData<List<VideoInfo>>

    @Insert
    suspend fun insert(videoInfo: VideoInfo)

    @Query("delete from videoInfo where id=:id")
    suspend fun deleteByID(id: Int)
}
