/*
 * Room row for one saved video, holding its links, file name, owner id and creation time.
 */
package com.caldelio.tthelper.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "videoInfo")
data class VideoInfo(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val playUrl: String?,
    val title: String?,
    val fileName: String,
    val coverUrl: String?,
    val musicUrl: String?,
    val avatarUrl: String?,
    val uniqueID: String,
    var createTime: String = "2020-07-03 00:00:00"
)
