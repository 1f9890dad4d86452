package com.zentarix.client.ui.facerecognition.repository.local;

import androidx.room.p_2;
import androidx.room.r0_2;
import androidx.room.u0_2;
import androidx.room.w_2;

import d2.g_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the single face_notification table. The DDL in a, the expected schema in g and the hash
 * strings below must all change together.
 */
public final class FaceNotificationDatabase_Impl extends FaceNotificationDatabase {
    /**
     * Volatile so that the unlocked first check in getFaceNotificationDao sees a fully built DAO.
     */
    private volatile FaceNotificationDao _faceNotificationDao;

    @Override
    protected e2.c_2 i(p_2 config) {
        u0_2 _openCallback = new u0_2(config, new u0_2.a_2(3) {
            @Override
            public void a(e2.b_2 db) {
                // Column names, NOT NULL flags and the primary key here must match the
                // expectations built in g exactly, or the comparison there fails.
                app.buffer.B("CREATE TABLE IF NOT EXISTS `face_notification` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `camera_id` TEXT NOT NULL, `camera_name` TEXT NOT NULL, `event_image_url` TEXT, `person_id` TEXT, `person_name` TEXT NOT NULL, `person_image_url` TEXT, `person_url` TEXT, `person_description` TEXT, `gallery_id` TEXT, `gallery_name` TEXT NOT NULL, `gallery_color` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Non-unique index on time. It serves the range filters and the ORDER BY on time
                // in the DAO queries.
                app.buffer.B("CREATE INDEX IF NOT EXISTS `index_face_notification_time` ON `face_notification` (`time`)");
                app.buffer.B("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps exactly one row. The hash must
                // equal the first hash string passed to the callback below.
                app.buffer.B("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9a32a68cd57940546f8e751341530ad7')");
            }

            @Override
            public void b(e2.b_2 db) {
                // Drops the table first, then calls b on each entry of D with the same db.
                app.buffer.B("DROP TABLE IF EXISTS `face_notification`");
                // D may be null, so every loop over it is guarded.
                if (FaceNotificationDatabase_Impl.this.D != null) {
                    int _size = FaceNotificationDatabase_Impl.this.D.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((r0_2.b_2) FaceNotificationDatabase_Impl.this.D.get(_i)).b(db);
                    }
                }
            }

            @Override
            protected void c(e2.b_2 db) {
                if (FaceNotificationDatabase_Impl.this.D != null) {
                    int _size = FaceNotificationDatabase_Impl.this.D.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((r0_2.b_2) FaceNotificationDatabase_Impl.this.D.get(_i)).a(db);
                    }
                }
            }

            @Override
            public void d(e2.b_2 db) {
                // Assigned before w(db) and the D entries run, so they already see this db in the
                // field.
                FaceNotificationDatabase_Impl.this.w = db;
                FaceNotificationDatabase_Impl.this.w(db);
                if (FaceNotificationDatabase_Impl.this.D != null) {
                    int _size = FaceNotificationDatabase_Impl.this.D.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((r0_2.b_2) FaceNotificationDatabase_Impl.this.D.get(_i)).c(db);
                    }
                }
            }

            @Override
            public void e(e2.b_2 db) {
            }

            @Override
            public void f(e2.b_2 db) {
                d2.c_2.b(db);
            }

            // Compares the expected table schema with the one found in the database
            @Override
            protected u0_2.b_2 g(e2.b_2 db) {
                // Capacity 13 equals the column count. Per entry: name, type, NOT NULL flag,
                // primary-key position (1 only for id, 0 otherwise).
                HashMap<String, g_2.a_2> _columnsFaceNotification = new HashMap<>(13);
                _columnsFaceNotification.put("id", new g_2.a_2("id", "TEXT", true, 1, null, 1));
                _columnsFaceNotification.put("time", new g_2.a_2("time", "INTEGER", true, 0, null, 1));
                _columnsFaceNotification.put("camera_id", new g_2.a_2("camera_id", "TEXT", true, 0, null, 1));
                _columnsFaceNotification.put("camera_name", new g_2.a_2("camera_name", "TEXT", true, 0, null, 1));
                _columnsFaceNotification.put("event_image_url", new g_2.a_2("event_image_url", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("person_id", new g_2.a_2("person_id", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("person_name", new g_2.a_2("person_name", "TEXT", true, 0, null, 1));
                _columnsFaceNotification.put("person_image_url", new g_2.a_2("person_image_url", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("person_url", new g_2.a_2("person_url", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("person_description", new g_2.a_2("person_description", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("gallery_id", new g_2.a_2("gallery_id", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("gallery_name", new g_2.a_2("gallery_name", "TEXT", true, 0, null, 1));
                _columnsFaceNotification.put("gallery_color", new g_2.a_2("gallery_color", "INTEGER", true, 0, null, 1));
                HashSet<g_2.b_2> _foreignKeysFaceNotification = new HashSet<>(0);
                HashSet<g_2.d_2> _indicesFaceNotification = new HashSet<>(1);
                // Mirrors the CREATE INDEX above. The false matches its lack of UNIQUE.
                _indicesFaceNotification.add(new g_2.d_2("index_face_notification_time", false, Arrays.asList("time")));
                g_2 _infoFaceNotification = new g_2("face_notification", _columnsFaceNotification, _foreignKeysFaceNotification, _indicesFaceNotification);
                g_2 _existingFaceNotification = g_2.a(db, "face_notification");
                // Any difference in a column, flag, key or index gives false, with both schemas in
                // the message.
                if (_infoFaceNotification.equals(_existingFaceNotification)) {
                    return new u0_2.b_2(true, null);
                }
                return new u0_2.b_2(false, "face_notification(com.zentarix.client.ui.facerecognition.repository.local.FaceNotification).\n Expected:\n" + _infoFaceNotification + "\n Found:\n" + _existingFaceNotification);
            }
        }, "9a32a68cd57940546f8e751341530ad7", "f378697d57879b038e877bd6547cc871");
        e2.c_2.b_2 i_config = e2.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
        return config.a.a(i_config);
    }

    @Override
    protected w_2 h() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // There are no shadow tables or views, so only face_notification is listed.
        return new w_2(this, _shadowTablesMap, _viewTables, "face_notification");
    }

    @Override
    public FaceNotificationDao getFaceNotificationDao() {
        FaceNotificationDao faceNotificationDao;
        // Double-checked lazy init. The fast path skips the lock, and the re-check inside it
        // ensures at most one DAO is ever created.
        if (this._faceNotificationDao != null) {
            return this._faceNotificationDao;
        }
        synchronized (this) {
            if (this._faceNotificationDao == null) {
                this._faceNotificationDao = new FaceNotificationDaoImpl(this);
            }
            faceNotificationDao = this._faceNotificationDao;
        }
        return faceNotificationDao;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The list is empty because DateConverter is constructed inside the DAO itself.
        _typeConvertersMap.put(FaceNotificationDao.class, FaceNotificationDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
