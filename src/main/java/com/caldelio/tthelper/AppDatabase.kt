/*
 * A Room database with the one VideoInfo table. getInstance builds it on first use and hands every
 * caller that same instance afterwards.
 */
package com.caldelio.tthelper

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.caldelio.tthelper.dao.VideoInfoDao
import com.caldelio.tthelper.model.VideoInfo

@Database(entities = [VideoInfo::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun videoInfoDao(): VideoInfoDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * MyApplication.onCreate must have set MyApplication.context before the first call. The
         * second null check inside the lock stops two racing threads from each building a
         * database.
         */
        fun getInstance(): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(MyApplication.context, AppDatabase::class.java, "tthelper.db")
                    .build().also { INSTANCE = it }
            }
    }
}
