/*
 * Supplies the SQLite side of AppDatabase. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates or drops the video_info table, and the configured factory builds the open helper from
 * it. When the database opens, the delegate keeps it in mDatabase and starts the invalidation
 * tracker, which watches video_info so that observed queries run again after writes. videoInfoDao
 * creates the DAO on first use and hands out that same one afterwards.
 */
package com.caldelio.tthelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.caldelio.tthelper.dao.VideoInfoDao;
import com.caldelio.tthelper.dao.VideoInfoDao_Impl;

/**
 * Written in the form that Room's processor gives, for the schema that VideoInfoDao_Impl reads and
 * writes: table video_info with snake_case columns, the entity's uniqueID stored in unique_url.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile VideoInfoDao _videoInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 1 matches the version in AppDatabase's @Database annotation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // file_name, unique_url and create_time are NOT NULL, so a row must carry all
                // three. id is assigned by AUTOINCREMENT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `play_url` TEXT, `title` TEXT, `file_name` TEXT NOT NULL, `cover_url` TEXT, `music_url` TEXT, `avatar_url` TEXT, `unique_url` TEXT NOT NULL, `create_time` TEXT NOT NULL)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `video_info`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Queries run through mDatabase, so it is set before the tracker is started on the
                // same database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Reports the schema as valid without reading the table.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "video_info_v1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Naming video_info here is what lets writes to that table reach observers of queries on
        // it.
        return new InvalidationTracker(this, "video_info");
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread throws when called on the main thread, so clearing must run on a
        // worker thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // endTransaction in finally commits only when setTransactionSuccessful was reached; if the
        // delete throws, the transaction rolls back instead.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `video_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public VideoInfoDao videoInfoDao() {
        // This fast path takes no lock. Because the field is volatile, a DAO written by another
        // thread is seen whole here.
        if (_videoInfoDao != null) {
            return _videoInfoDao;
        }
        synchronized (this) {
            // Checked again under the lock, so two threads that both saw null still create just
            // one DAO.
            if (_videoInfoDao == null) {
                _videoInfoDao = new VideoInfoDao_Impl(this);
            }
            return _videoInfoDao;
        }
    }
}
