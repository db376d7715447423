/*
 * Implements data access for the video_info table: inserting a record, deleting one by id, and
 * exposing all rows as an observable list, newest id first. Insert and delete are suspending calls
 * run through CoroutinesRoom, each inside its own database transaction. The list query is wrapped
 * in LiveData from the invalidation tracker, so it runs again after writes to video_info. The
 * insertion adapter and the shared delete statement are built once in the constructor and reused
 * by every call.
 */
package com.caldelio.tthelper.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldelio.tthelper.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class VideoInfoDao_Impl implements VideoInfoDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<VideoInfo> __insertionAdapterOfVideoInfo;
    /**
     * One compiled statement is reused across calls, so each acquire must be paired with a
     * release, as deleteByID does in its finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

    public VideoInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVideoInfo = new EntityInsertionAdapter<VideoInfo>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR IGNORE skips a conflicting row instead of replacing it or failing.
                // nullif(?, 0) turns an id of 0 into NULL so the database assigns the key: a
                // VideoInfo with id 0 gets a new id, while one with id 42 is stored as 42, or
                // dropped if 42 already exists.
                return "INSERT OR IGNORE INTO `video_info` (`id`,`play_url`,`title`,`file_name`,`cover_url`,`music_url`,`avatar_url`,`unique_url`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
                // Bind positions follow the column order in createQuery, so adding a column means
                // renumbering the later binds.
                stmt.bindLong(1, value.getId());
                if (value.getPlayUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPlayUrl());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFileName());
                }
                if (value.getCoverUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCoverUrl());
                }
                if (value.getMusicUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMusicUrl());
                }
                if (value.getAvatarUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAvatarUrl());
                }
                // The unique ID property is stored in the unique_url column, and getVideoInfos
                // reads it back from that same column.
                if (value.getUniqueID() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUniqueID());
                }
                if (value.getCreateTime() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCreateTime());
                }
            }
        };
        this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM video_info where id = ?";
            }
        };
    }

    /**
     * Marking the transaction successful before endTransaction commits the insert; if the insert
     * throws, endTransaction runs without that mark and the work is rolled back.
     */
    public Object insert(final VideoInfo videoInfo, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfVideoInfo.insert(videoInfo);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    public Object deleteByID(final int id, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                // The id is bound before the transaction starts. The statement is released in
                // finally after endTransaction, so it returns to the shared pool even when the
                // delete fails. An id with no matching row changes nothing and raises no error.
                SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
                _stmt.bindLong(1, id);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteByID.release(_stmt);
                }
            }
        }, $completion);
    }

    public LiveData<List<VideoInfo>> getVideoInfos() {
        // The query has no arguments. It is acquired once per getVideoInfos call and released only
        // when the callable is finalized, because the LiveData may run it many times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from video_info order by id desc", 0);
        // While the LiveData is observed, the callable runs again whenever the tracker reports a
        // change to video_info.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"video_info"}, false, new Callable<List<VideoInfo>>() {
            protected void finalize() {
                _statement.release();
            }

            public List<VideoInfo> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are resolved once per query rather than once per row, and
                    // the lookup throws if a column is missing.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfPlayUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "play_url");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
                    int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_url");
                    int _cursorIndexOfMusicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "music_url");
                    int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
                    int _cursorIndexOfUniqueID = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_url");
                    int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
                    // An empty table yields an empty list, never null.
                    List<VideoInfo> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                      // The cursor values are passed in the order of VideoInfo's constructor
                      // parameters. getString returns null for NULL columns, matching the null
                      // binds on insert.
                      VideoInfo videoInfo = new VideoInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfPlayUrl), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfFileName), _cursor.getString(_cursorIndexOfCoverUrl), _cursor.getString(_cursorIndexOfMusicUrl), _cursor.getString(_cursorIndexOfAvatarUrl), _cursor.getString(_cursorIndexOfUniqueID), _cursor.getString(_cursorIndexOfCreateTime));
                        _result.add(videoInfo);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
