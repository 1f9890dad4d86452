/*
 * Implements the notification DAO on Room: each suspend method wraps its SQL in a Callable that
 * CoroutinesRoom runs, and observeRecent returns a Flow that re-runs its query whenever
 * face_notification changes. The insertion adapter and the two delete statements are built once in
 * the constructor and reused through acquire and release, while each read acquires its own
 * RoomSQLiteQuery. Dates pass through the one shared DateConverter and are stored as millisecond
 * longs in the time column, and nullable text fields map to SQL NULL in both directions.
 */
package com.zentarix.client.ui.facerecognition.repository.local;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class FaceNotificationDaoImpl implements FaceNotificationDao {
    /**
     * Reused for every deleteAll call; each call acquires it and hands it back in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Holds the one-placeholder delete by time; the threshold is bound fresh on each acquire
     * before it runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;
    /**
     * Writes a whole FaceNotification with the column order and bind logic set up in the
     * constructor.
     */
    private final EntityInsertionAdapter<FaceNotification> __insertionAdapterOfFaceNotification;
    private final RoomDatabase __db;
    /**
     * Shared by every bind and read path, so a Date written to time and the Long read back are
     * converted by the same rule.
     */
    private final DateConverter converter = new DateConverter();

    /**
     * Returns an empty list; the database class maps this DAO class to it in
     * getRequiredTypeConverters.
     */
    static public List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Runs no SQL itself: it only stores the database and creates the adapter and statement
     * holders, each of which gives its SQL through createQuery.
     */
    public FaceNotificationDaoImpl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a row whose id already exists is replaced rather than raising a
        // conflict, so insert also serves as an update keyed by id.
        this.__insertionAdapterOfFaceNotification = new EntityInsertionAdapter<FaceNotification>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // This column order fixes the bind indexes 1 to 13 used in bind.
                return "INSERT OR REPLACE INTO `face_notification` (`id`,`time`,`camera_id`,`camera_name`,`event_image_url`,`person_id`,`person_name`,`person_image_url`,`person_url`,`person_description`,`gallery_id`,`gallery_name`,`gallery_color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds each field at the index fixed by createQuery, with a null string bound as SQL
            // NULL. The table marks id, time, camera_id, camera_name, person_name and gallery_name
            // NOT NULL, so a null in any of those makes SQLite reject the row with a constraint
            // error instead of storing NULL.
            @Override
            protected void bind(@NonNull SupportSQLiteStatement stmt, @NonNull FaceNotification value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                // The Date becomes its millisecond count, so a timestamp 1500 ms after the epoch
                // binds 1500 into the time column.
                Long _tmp = FaceNotificationDaoImpl.this.converter.toTimestamp(value.getTimestamp());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp.longValue());
                }
                if (value.getCameraId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCameraId());
                }
                if (value.getCameraName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCameraName());
                }
                if (value.getEventImageUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEventImageUrl());
                }
                if (value.getPersonId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPersonId());
                }
                if (value.getPersonName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPersonName());
                }
                if (value.getPersonImageUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPersonImageUrl());
                }
                if (value.getPersonUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPersonUrl());
                }
                if (value.getPersonDescription() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPersonDescription());
                }
                if (value.getGalleryId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getGalleryId());
                }
                if (value.getGalleryName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getGalleryName());
                }
                // Bound with no null branch, unlike the text fields, so the color is always stored
                // as an integer.
                stmt.bindLong(13, value.getGalleryColor());
            }
        };
        // A DELETE with no WHERE clause, so running it empties the whole table.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "DELETE FROM face_notification";
            }
        };
        // The comparison is strict: with a threshold of 5000 a row at 4999 is deleted and a row at
        // exactly 5000 is kept.
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "DELETE FROM face_notification WHERE time < ?";
            }
        };
    }

    /**
     * The true argument asks Room to run the callable as a write on its transaction path, and the
     * single insert is wrapped in its own transaction, so a failed insert leaves the table
     * unchanged.
     */
    @Override
    public Object insert(final FaceNotification notification, Continuation<? super Unit> continuation) {
        // setTransactionSuccessful is reached only when the insert did not throw. endTransaction runs
        // in every case.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                FaceNotificationDaoImpl.this.__db.beginTransaction();
                try {
                    FaceNotificationDaoImpl.this.__insertionAdapterOfFaceNotification.insert(notification);
                    FaceNotificationDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FaceNotificationDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Follows the same write pattern as insert; the affected row count from executeUpdateDelete is
     * discarded and Unit is returned.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Taken before the try and passed back to release in the finally, so it goes back even
                // when execution throws.
                final SupportSQLiteStatement _stmt = FaceNotificationDaoImpl.this.__preparedStmtOfDeleteAll.acquire();
                FaceNotificationDaoImpl.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    FaceNotificationDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FaceNotificationDaoImpl.this.__db.endTransaction();
                    FaceNotificationDaoImpl.this.__preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * The threshold is converted and bound inside the callable, before the transaction starts. A
     * null threshold binds NULL, and time < NULL is never true in SQL, so nothing is deleted.
     */
    @Override
    public Object deleteOlderThan(final Date threshold, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = FaceNotificationDaoImpl.this.__preparedStmtOfDeleteOlderThan.acquire();
                Long _tmp = FaceNotificationDaoImpl.this.converter.toTimestamp(threshold);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindLong(1, _tmp.longValue());
                }
                FaceNotificationDaoImpl.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    FaceNotificationDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FaceNotificationDaoImpl.this.__db.endTransaction();
                    FaceNotificationDaoImpl.this.__preparedStmtOfDeleteOlderThan.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Reads at most one row: id is the primary key and only moveToFirst is used. When no row
     * matches, null comes back through the continuation; a null id binds NULL, and id = NULL
     * matches nothing, so it also gives null.
     */
    @Override
    public Object getNotificationById(String id, Continuation<? super FaceNotification> continuation) {
        // Bound on the calling thread before the callable runs. It is used once and then released
        // by release in the finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM face_notification WHERE id = ?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        // false marks a read that needs no transaction, and the cancellation signal lets a
        // cancelled coroutine stop the running query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<FaceNotification>() {
            @Override
            public FaceNotification call() throws Exception {
                FaceNotification _result = null;
                Cursor _cursor = DBUtil.query(FaceNotificationDaoImpl.this.__db, _statement, false, null);
                try {
                    // Each column is found by name rather than by position, so the column order of
                    // SELECT * does not matter; a column missing from the result throws here
                    // before any row is read.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_id");
                    int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
                    int _cursorIndexOfEventImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "event_image_url");
                    int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
                    int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "person_name");
                    int _cursorIndexOfPersonImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "person_image_url");
                    int _cursorIndexOfPersonUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "person_url");
                    int _cursorIndexOfPersonDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "person_description");
                    int _cursorIndexOfGalleryId = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_id");
                    int _cursorIndexOfGalleryName = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_name");
                    int _cursorIndexOfGalleryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_color");
                    if (_cursor.moveToFirst()) {
                        String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                        // time comes back as a nullable Long and goes through the same converter
                        // used on insert, so a stored 1500 becomes a Date 1500 ms after the epoch.
                        Long _tmp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTimestamp));
                        Date _tmpTimestamp = FaceNotificationDaoImpl.this.converter.toDate(_tmp);
                        String _tmpCameraId = _cursor.isNull(_cursorIndexOfCameraId) ? null : _cursor.getString(_cursorIndexOfCameraId);
                        String _tmpCameraName = _cursor.isNull(_cursorIndexOfCameraName) ? null : _cursor.getString(_cursorIndexOfCameraName);
                        String _tmpEventImageUrl = _cursor.isNull(_cursorIndexOfEventImageUrl) ? null : _cursor.getString(_cursorIndexOfEventImageUrl);
                        String _tmpPersonId = _cursor.isNull(_cursorIndexOfPersonId) ? null : _cursor.getString(_cursorIndexOfPersonId);
                        String _tmpPersonName = _cursor.isNull(_cursorIndexOfPersonName) ? null : _cursor.getString(_cursorIndexOfPersonName);
                        String _tmpPersonImageUrl = _cursor.isNull(_cursorIndexOfPersonImageUrl) ? null : _cursor.getString(_cursorIndexOfPersonImageUrl);
                        String _tmpPersonUrl = _cursor.isNull(_cursorIndexOfPersonUrl) ? null : _cursor.getString(_cursorIndexOfPersonUrl);
                        String _tmpPersonDescription = _cursor.isNull(_cursorIndexOfPersonDescription) ? null : _cursor.getString(_cursorIndexOfPersonDescription);
                        String _tmpGalleryId = _cursor.isNull(_cursorIndexOfGalleryId) ? null : _cursor.getString(_cursorIndexOfGalleryId);
                        String _tmpGalleryName = _cursor.isNull(_cursorIndexOfGalleryName) ? null : _cursor.getString(_cursorIndexOfGalleryName);
                        // gallery_color is read with getInt without a null check; the schema
                        // declares it NOT NULL.
                        _result = new FaceNotification(_tmpId, _tmpTimestamp, _tmpCameraId, _tmpCameraName, _tmpEventImageUrl, _tmpPersonId, _tmpPersonName, _tmpPersonImageUrl, _tmpPersonUrl, _tmpPersonDescription, _tmpGalleryId, _tmpGalleryName, _cursor.getInt(_cursorIndexOfGalleryColor));
                    }
                    return _result;
                } finally {
                    // The cursor is closed and the query released on every path, including when
                    // mapping throws, so each call returns its statement exactly once.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Emits notifications with time strictly after since, newest first, capped at 2048 rows. since
     * is converted and bound once here, so every re-run keeps the same cutoff rather than moving
     * with the clock; a null since binds NULL and each emission is an empty list.
     */
    @Override
    public Flow<List<FaceNotification>> observeRecent(Date since) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM face_notification WHERE time > ? ORDER BY time DESC LIMIT 2048", 1);
        Long _tmp = this.converter.toTimestamp(since);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, _tmp.longValue());
        }
        // The table name array tells Room which table changes trigger a new run of the callable;
        // false means the query runs outside a transaction.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"face_notification"}, new Callable<List<FaceNotification>>() {
            @Override
            public List<FaceNotification> call() throws Exception {
                Cursor _cursor = DBUtil.query(FaceNotificationDaoImpl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_id");
                    int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
                    int _cursorIndexOfEventImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "event_image_url");
                    int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
                    int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "person_name");
                    int _cursorIndexOfPersonImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "person_image_url");
                    int _cursorIndexOfPersonUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "person_url");
                    int _cursorIndexOfPersonDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "person_description");
                    int _cursorIndexOfGalleryId = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_id");
                    int _cursorIndexOfGalleryName = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_name");
                    int _cursorIndexOfGalleryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_color");
                    // Sized from the cursor count; with no matching rows the loop does not run and
                    // an empty list is emitted, never null.
                    List<FaceNotification> _result = new ArrayList<>(_cursor.getCount());
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // one and the loop ends after the last row.
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                        Long _tmpTime = _cursor.isNull(_cursorIndexOfTimestamp) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTimestamp));
                        Date _tmpTimestamp = FaceNotificationDaoImpl.this.converter.toDate(_tmpTime);
                        String _tmpCameraId = _cursor.isNull(_cursorIndexOfCameraId) ? null : _cursor.getString(_cursorIndexOfCameraId);
                        String _tmpCameraName = _cursor.isNull(_cursorIndexOfCameraName) ? null : _cursor.getString(_cursorIndexOfCameraName);
                        String _tmpEventImageUrl = _cursor.isNull(_cursorIndexOfEventImageUrl) ? null : _cursor.getString(_cursorIndexOfEventImageUrl);
                        String _tmpPersonId = _cursor.isNull(_cursorIndexOfPersonId) ? null : _cursor.getString(_cursorIndexOfPersonId);
                        String _tmpPersonName = _cursor.isNull(_cursorIndexOfPersonName) ? null : _cursor.getString(_cursorIndexOfPersonName);
                        String _tmpPersonImageUrl = _cursor.isNull(_cursorIndexOfPersonImageUrl) ? null : _cursor.getString(_cursorIndexOfPersonImageUrl);
                        String _tmpPersonUrl = _cursor.isNull(_cursorIndexOfPersonUrl) ? null : _cursor.getString(_cursorIndexOfPersonUrl);
                        String _tmpPersonDescription = _cursor.isNull(_cursorIndexOfPersonDescription) ? null : _cursor.getString(_cursorIndexOfPersonDescription);
                        String _tmpGalleryId = _cursor.isNull(_cursorIndexOfGalleryId) ? null : _cursor.getString(_cursorIndexOfGalleryId);
                        String _tmpGalleryName = _cursor.isNull(_cursorIndexOfGalleryName) ? null : _cursor.getString(_cursorIndexOfGalleryName);
                        int _tmpGalleryColor = _cursor.getInt(_cursorIndexOfGalleryColor);
                        _result.add(new FaceNotification(_tmpId, _tmpTimestamp, _tmpCameraId, _tmpCameraName, _tmpEventImageUrl, _tmpPersonId, _tmpPersonName, _tmpPersonImageUrl, _tmpPersonUrl, _tmpPersonDescription, _tmpGalleryId, _tmpGalleryName, _tmpGalleryColor));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here, since the same bound statement must stay
                    // usable for the next run after a table change.
                    _cursor.close();
                }
            }

            // The query is re-run on every table change, so it is released only when the callable is collected
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * COUNT(*) returns one row even for an empty table, so an empty table gives 0. _result stays
     * null only if the cursor has no row or holds NULL in column 0.
     */
    @Override
    public Object count(Continuation<? super Integer> continuation) {
        // Acquired with zero arguments because the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM face_notification", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Integer _result = null;
                Cursor _cursor = DBUtil.query(FaceNotificationDaoImpl.this.__db, _statement, false, null);
                try {
                    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        _result = Integer.valueOf(_cursor.getInt(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
