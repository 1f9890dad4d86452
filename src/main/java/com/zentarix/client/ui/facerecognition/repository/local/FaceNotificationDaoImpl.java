package com.zentarix.client.ui.facerecognition.repository.local;

import android.database.Cursor;

import androidx.room.n_2;
import androidx.room.r0_2;
import androidx.room.r_2;
import androidx.room.v0_2;
import androidx.room.z0_2;

import e2.f_2;

import gc.t_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.d_2;

/**
 * Rows are read by column name, not position, so the reads do not depend on the column order of
 * SELECT *.
 */
public final class FaceNotificationDaoImpl implements FaceNotificationDao {
    private final z0_2 __preparedStmtOfDeleteAll;
    private final z0_2 __preparedStmtOfDeleteOlderThan;
    /**
     * Its SQL uses INSERT OR REPLACE, so inserting an existing id overwrites that row instead of
     * failing.
     */
    private final r_2<FaceNotification> __insertionAdapterOfFaceNotification;
    private final r0_2 __db;
    private final DateConverter converter = new DateConverter();

    static public List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public FaceNotificationDaoImpl(r0_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfFaceNotification = new r_2<FaceNotification>(__db) {
            @Override
            public String d() {
                // This column order fixes the bind indexes 1 to 13 used in g.
                return "INSERT OR REPLACE INTO `face_notification` (`id`,`time`,`camera_id`,`camera_name`,`event_image_url`,`person_id`,`person_name`,`person_image_url`,`person_url`,`person_description`,`gallery_id`,`gallery_name`,`gallery_color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(f_2 stmt, FaceNotification value) {
                // id is NOT NULL with no default. A null bound here aborts the insert even under
                // OR REPLACE.
                if (value.getId() == null) {
                    stmt.J0(1);
                } else {
                    stmt.C(1, value.getId());
                }
                // The Date is stored as milliseconds. A null timestamp binds NULL, which the NOT
                // NULL time column rejects.
                Long _tmp = FaceNotificationDaoImpl.this.converter.toTimestamp(value.getTimestamp());
                if (_tmp == null) {
                    stmt.J0(2);
                } else {
                    stmt.e0(2, _tmp.longValue());
                }
                if (value.getCameraId() == null) {
                    stmt.J0(3);
                } else {
                    stmt.C(3, value.getCameraId());
                }
                if (value.getCameraName() == null) {
                    stmt.J0(4);
                } else {
                    stmt.C(4, value.getCameraName());
                }
                if (value.getEventImageUrl() == null) {
                    stmt.J0(5);
                } else {
                    stmt.C(5, value.getEventImageUrl());
                }
                if (value.getPersonId() == null) {
                    stmt.J0(6);
                } else {
                    stmt.C(6, value.getPersonId());
                }
                if (value.getPersonName() == null) {
                    stmt.J0(7);
                } else {
                    stmt.C(7, value.getPersonName());
                }
                if (value.getPersonImageUrl() == null) {
                    stmt.J0(8);
                } else {
                    stmt.C(8, value.getPersonImageUrl());
                }
                if (value.getPersonUrl() == null) {
                    stmt.J0(9);
                } else {
                    stmt.C(9, value.getPersonUrl());
                }
                if (value.getPersonDescription() == null) {
                    stmt.J0(10);
                } else {
                    stmt.C(10, value.getPersonDescription());
                }
                if (value.getGalleryId() == null) {
                    stmt.J0(11);
                } else {
                    stmt.C(11, value.getGalleryId());
                }
                if (value.getGalleryName() == null) {
                    stmt.J0(12);
                } else {
                    stmt.C(12, value.getGalleryName());
                }
                stmt.e0(13, value.getGalleryColor());
            }
        };
        this.__preparedStmtOfDeleteAll = new z0_2(__db) {
            @Override
            public String d() {
                return "DELETE FROM face_notification";
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new z0_2(__db) {
            @Override
            public String d() {
                return "DELETE FROM face_notification WHERE time < ?";
            }
        };
    }

    @Override
    public Object insert(final FaceNotification notification, d_2<? super t_2> continuation) {
        // D is reached only when the insert did not throw. j runs in every case.
        return n_2.c(this.__db, true, new Callable<t_2>() {
            @Override
            public t_2 call() throws Exception {
                FaceNotificationDaoImpl.this.__db.f();
                try {
                    FaceNotificationDaoImpl.this.__insertionAdapterOfFaceNotification.i(notification);
                    FaceNotificationDaoImpl.this.__db.D();
                    return t_2.a;
                } finally {
                    FaceNotificationDaoImpl.this.__db.j();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(d_2<? super t_2> continuation) {
        return n_2.c(this.__db, true, new Callable<t_2>() {
            @Override
            public t_2 call() throws Exception {
                // Taken before the try and passed back to f in the finally, so it goes back even
                // when execution throws.
                f_2 _stmt = FaceNotificationDaoImpl.this.__preparedStmtOfDeleteAll.a();
                FaceNotificationDaoImpl.this.__db.f();
                try {
                    _stmt.I();
                    FaceNotificationDaoImpl.this.__db.D();
                    return t_2.a;
                } finally {
                    FaceNotificationDaoImpl.this.__db.j();
                    FaceNotificationDaoImpl.this.__preparedStmtOfDeleteAll.f(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOlderThan(final Date threshold, d_2<? super t_2> continuation) {
        return n_2.c(this.__db, true, new Callable<t_2>() {
            @Override
            public t_2 call() throws Exception {
                f_2 _stmt = FaceNotificationDaoImpl.this.__preparedStmtOfDeleteOlderThan.a();
                // The bound value is epoch milliseconds. With a null threshold the comparison with
                // NULL is never true, so nothing is deleted.
                Long _tmp = FaceNotificationDaoImpl.this.converter.toTimestamp(threshold);
                if (_tmp == null) {
                    _stmt.J0(1);
                } else {
                    _stmt.e0(1, _tmp.longValue());
                }
                FaceNotificationDaoImpl.this.__db.f();
                try {
                    _stmt.I();
                    FaceNotificationDaoImpl.this.__db.D();
                    return t_2.a;
                } finally {
                    FaceNotificationDaoImpl.this.__db.j();
                    FaceNotificationDaoImpl.this.__preparedStmtOfDeleteOlderThan.f(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getNotificationById(String id, d_2<? super FaceNotification> continuation) {
        // Bound on the calling thread before the callable runs. It is used once and then released
        // by f in the finally.
        final v0_2 _statement = v0_2.c("SELECT * FROM face_notification WHERE id = ?", 1);
        if (id == null) {
            _statement.J0(1);
        } else {
            _statement.C(1, id);
        }
        return n_2.b(this.__db, false, d2.c_2.a(), new Callable<FaceNotification>() {
            @Override
            public FaceNotification call() throws Exception {
                FaceNotification _result = null;
                Cursor _cursor = d2.c_2.c(FaceNotificationDaoImpl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = d2.b_2.e(_cursor, "id");
                    int _cursorIndexOfTimestamp = d2.b_2.e(_cursor, "time");
                    int _cursorIndexOfCameraId = d2.b_2.e(_cursor, "camera_id");
                    int _cursorIndexOfCameraName = d2.b_2.e(_cursor, "camera_name");
                    int _cursorIndexOfEventImageUrl = d2.b_2.e(_cursor, "event_image_url");
                    int _cursorIndexOfPersonId = d2.b_2.e(_cursor, "person_id");
                    int _cursorIndexOfPersonName = d2.b_2.e(_cursor, "person_name");
                    int _cursorIndexOfPersonImageUrl = d2.b_2.e(_cursor, "person_image_url");
                    int _cursorIndexOfPersonUrl = d2.b_2.e(_cursor, "person_url");
                    int _cursorIndexOfPersonDescription = d2.b_2.e(_cursor, "person_description");
                    int _cursorIndexOfGalleryId = d2.b_2.e(_cursor, "gallery_id");
                    int _cursorIndexOfGalleryName = d2.b_2.e(_cursor, "gallery_name");
                    int _cursorIndexOfGalleryColor = d2.b_2.e(_cursor, "gallery_color");
                    // Only the first row is read, and id is the primary key, so at most one
                    // matches. With no row the result is null.
                    if (_cursor.moveToFirst()) {
                        String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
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
                        // gallery_color is NOT NULL, so getInt is read without an isNull check.
                        _result = new FaceNotification(_tmpId, _tmpTimestamp, _tmpCameraId, _tmpCameraName, _tmpEventImageUrl, _tmpPersonId, _tmpPersonName, _tmpPersonImageUrl, _tmpPersonUrl, _tmpPersonDescription, _tmpGalleryId, _tmpGalleryName, _cursor.getInt(_cursorIndexOfGalleryColor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.f();
                }
            }
        }, continuation);
    }

    @Override
    public kotlinx.coroutines.flow.f_2<List<FaceNotification>> observeRecent(Date since) {
        // Newest first, strictly after since, capped at 2048 rows, so older matches beyond the cap
        // are left out. A null since binds NULL and yields an empty list.
        final v0_2 _statement = v0_2.c("SELECT * FROM face_notification WHERE time > ? ORDER BY time DESC LIMIT 2048", 1);
        Long _tmp = this.converter.toTimestamp(since);
        if (_tmp == null) {
            _statement.J0(1);
        } else {
            _statement.e0(1, _tmp.longValue());
        }
        // face_notification is the only table this query reads.
        return n_2.a(this.__db, false, new String[]{"face_notification"}, new Callable<List<FaceNotification>>() {
            @Override
            public List<FaceNotification> call() throws Exception {
                Cursor _cursor = d2.c_2.c(FaceNotificationDaoImpl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = d2.b_2.e(_cursor, "id");
                    int _cursorIndexOfTimestamp = d2.b_2.e(_cursor, "time");
                    int _cursorIndexOfCameraId = d2.b_2.e(_cursor, "camera_id");
                    int _cursorIndexOfCameraName = d2.b_2.e(_cursor, "camera_name");
                    int _cursorIndexOfEventImageUrl = d2.b_2.e(_cursor, "event_image_url");
                    int _cursorIndexOfPersonId = d2.b_2.e(_cursor, "person_id");
                    int _cursorIndexOfPersonName = d2.b_2.e(_cursor, "person_name");
                    int _cursorIndexOfPersonImageUrl = d2.b_2.e(_cursor, "person_image_url");
                    int _cursorIndexOfPersonUrl = d2.b_2.e(_cursor, "person_url");
                    int _cursorIndexOfPersonDescription = d2.b_2.e(_cursor, "person_description");
                    int _cursorIndexOfGalleryId = d2.b_2.e(_cursor, "gallery_id");
                    int _cursorIndexOfGalleryName = d2.b_2.e(_cursor, "gallery_name");
                    int _cursorIndexOfGalleryColor = d2.b_2.e(_cursor, "gallery_color");
                    // Sized from the cursor count. An empty result gives an empty list, never
                    // null.
                    List<FaceNotification> _result = new ArrayList<>(_cursor.getCount());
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
                    _cursor.close();
                }
            }

            // The query is re-run on every table change, so it is released only when the callable is collected
            @Override
            protected void finalize() {
                _statement.f();
            }
        });
    }

    @Override
    public Object count(d_2<? super Integer> continuation) {
        // COUNT(*) always yields one non-null row. The null result is only a fallback for an empty
        // cursor.
        final v0_2 _statement = v0_2.c("SELECT COUNT(*) FROM face_notification", 0);
        return n_2.b(this.__db, false, d2.c_2.a(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Integer _result = null;
                Cursor _cursor = d2.c_2.c(FaceNotificationDaoImpl.this.__db, _statement, false, null);
                try {
                    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        _result = Integer.valueOf(_cursor.getInt(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.f();
                }
            }
        }, continuation);
    }
}
