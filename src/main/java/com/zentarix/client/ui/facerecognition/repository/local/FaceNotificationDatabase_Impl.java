/*
 * Sets up the Room database that holds the face_notification table. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, validates and drops the schema and forwards create, open
 * and destructive-migration events to the registered callbacks. On open, the database handle is
 * stored and the invalidation tracker is started; that tracker drives the re-runs of
 * observeRecent. The DAO is created lazily once per instance, and clearAllTables empties the
 * table, then checkpoints the log and vacuums.
 */
package com.zentarix.client.ui.facerecognition.repository.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the single face_notification table. The DDL in createAllTables, the expected schema in onValidateSchema and the hash
 * strings below must all change together.
 */
public final class FaceNotificationDatabase_Impl extends FaceNotificationDatabase {
    /**
     * volatile so the unlocked read in notificationDao sees a DAO fully built by another thread.
     */
    private volatile FaceNotificationDao _faceNotificationDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Column names, NOT NULL flags and the primary key here must match the
                // expectations built in onValidateSchema exactly, or the comparison there fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `face_notification` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `camera_id` TEXT NOT NULL, `camera_name` TEXT NOT NULL, `event_image_url` TEXT, `person_id` TEXT, `person_name` TEXT NOT NULL, `person_image_url` TEXT, `person_url` TEXT, `person_description` TEXT, `gallery_id` TEXT, `gallery_name` TEXT NOT NULL, `gallery_color` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // This index on time serves the range filters in deleteOlderThan and observeRecent
                // and the ORDER BY time; onValidateSchema expects it under this exact name.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_face_notification_time` ON `face_notification` (`time`)");
                // Records the identity hash in room_master_table, which RoomOpenHelper reads on
                // later opens to check that the stored schema matches this code.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9a32a68cd57940546f8e751341530ad7')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Drops the table first, then calls onDestructiveMigration on each callback with the same db.
                db.execSQL("DROP TABLE IF EXISTS `face_notification`");
                // mCallbacks may be null, so every loop over it is guarded.
                if (FaceNotificationDatabase_Impl.this.mCallbacks != null) {
                    int _size = FaceNotificationDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FaceNotificationDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                // Runs after the tables are first created and only forwards the event to each
                // registered callback, in list order.
                if (FaceNotificationDatabase_Impl.this.mCallbacks != null) {
                    int _size = FaceNotificationDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FaceNotificationDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Assigned before internalInitInvalidationTracker(db) and the callbacks run, so they already see this db in the
                // field.
                FaceNotificationDatabase_Impl.this.mDatabase = db;
                FaceNotificationDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (FaceNotificationDatabase_Impl.this.mCallbacks != null) {
                    int _size = FaceNotificationDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FaceNotificationDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                // Removes the FTS sync triggers before a migration runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Compares the expected table schema with the one found in the database
            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // The third argument is the NOT NULL flag and must agree with createAllTables; the
                // fourth is the primary key position, 1 for id and 0 for every other column.
                HashMap<String, TableInfo.Column> _columnsFaceNotification = new HashMap<>(13);
                _columnsFaceNotification.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsFaceNotification.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                _columnsFaceNotification.put("camera_id", new TableInfo.Column("camera_id", "TEXT", true, 0, null, 1));
                _columnsFaceNotification.put("camera_name", new TableInfo.Column("camera_name", "TEXT", true, 0, null, 1));
                _columnsFaceNotification.put("event_image_url", new TableInfo.Column("event_image_url", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("person_id", new TableInfo.Column("person_id", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("person_name", new TableInfo.Column("person_name", "TEXT", true, 0, null, 1));
                _columnsFaceNotification.put("person_image_url", new TableInfo.Column("person_image_url", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("person_url", new TableInfo.Column("person_url", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("person_description", new TableInfo.Column("person_description", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("gallery_id", new TableInfo.Column("gallery_id", "TEXT", false, 0, null, 1));
                _columnsFaceNotification.put("gallery_name", new TableInfo.Column("gallery_name", "TEXT", true, 0, null, 1));
                _columnsFaceNotification.put("gallery_color", new TableInfo.Column("gallery_color", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysFaceNotification = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesFaceNotification = new HashSet<>(1);
                // A non-unique index on the single column time, matching the CREATE INDEX in
                // createAllTables.
                _indicesFaceNotification.add(new TableInfo.Index("index_face_notification_time", false, Arrays.asList("time")));
                TableInfo _infoFaceNotification = new TableInfo("face_notification", _columnsFaceNotification, _foreignKeysFaceNotification, _indicesFaceNotification);
                TableInfo _existingFaceNotification = TableInfo.read(db, "face_notification");
                // Passes only on an exact match of columns, foreign keys and indices; otherwise
                // the failure message prints both the expected and the found table so the
                // difference can be read from it.
                if (_infoFaceNotification.equals(_existingFaceNotification)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "face_notification(com.zentarix.client.ui.facerecognition.repository.local.FaceNotification).\n Expected:\n" + _infoFaceNotification + "\n Found:\n" + _existingFaceNotification);
            }
        }, "9a32a68cd57940546f8e751341530ad7", "f378697d57879b038e877bd6547cc871");
        // The helper is built with the context and file name from the incoming configuration and
        // with the RoomOpenHelper above as its callback.
        SupportSQLiteOpenHelper.Configuration i_config = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(i_config);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow or view tables are declared, so face_notification is the only table tracked
        // for changes.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "face_notification");
    }

    /**
     * Double-checked locking: once the field is set, the fast path returns without locking; inside
     * the lock the check repeats, so two callers racing on first use still share one instance.
     */
    @Override
    public FaceNotificationDao notificationDao() {
        FaceNotificationDao faceNotificationDao;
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
    public void clearAllTables() {
        // Throws on the main thread because the delete, checkpoint and VACUUM below all block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `face_notification`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after endTransaction so the checkpoint sees the committed delete; the cursor is
            // closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps the DAO class to its list of required converters, which is empty here.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(FaceNotificationDao.class, FaceNotificationDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
