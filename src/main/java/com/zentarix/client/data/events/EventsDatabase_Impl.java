/*
 * Implements the Room database that holds the single event_types table. createOpenHelper supplies
 * the schema callbacks Room runs when opening the file: table creation, destructive drop,
 * validation against the expected column layout, and hooks that pass events to registered
 * callbacks. The invalidation tracker built here watches event_types, which drives the DAO's
 * observing Flows. getEventTypesDao lazily creates one DAO bound to this database and shares it.
 */
package com.zentarix.client.data.events;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventsDatabase_Impl extends EventsDatabase {
    /**
     * volatile, so the double-checked lazy init in getEventTypesDao hands other threads a fully
     * constructed DAO.
     */
    private volatile TypesDao _eventTypeDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // Delegate version 1 is the schema version; a file at another version goes through
        // migration or the destructive drop.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Composite primary key (type, language): each type has one row per language, and
                // inserting the same pair again fails under the DAO's OR ABORT insert.
                db.execSQL("CREATE TABLE IF NOT EXISTS `event_types` (`type` TEXT NOT NULL, `language` TEXT NOT NULL, `name` TEXT NOT NULL, `template` TEXT NOT NULL, `color` TEXT NOT NULL, PRIMARY KEY(`type`, `language`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash in the fixed row with id 42; later opens compare
                // it with the hash passed to RoomOpenHelper to detect a changed schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c52b2ac254dbf6c038478d3f12b03f36')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `event_types`");
                if (EventsDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = EventsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        EventsDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (EventsDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = EventsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        EventsDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // The open database is stored and the invalidation tracker set up before any
                // callback runs, so the tracker is ready by the time callbacks use the database.
                EventsDatabase_Impl.this.mDatabase = db;
                EventsDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (EventsDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = EventsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        EventsDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Removes full-text sync triggers before migration; this schema declares no
                // full-text tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Expected layout: every column is TEXT and NOT NULL. The fourth argument is the
                // primary-key position, so type is 1, language is 2 and the others are 0.
                final HashMap<String, TableInfo.Column> _columnsEventTypes = new HashMap<String, TableInfo.Column>(5);
                _columnsEventTypes.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
                _columnsEventTypes.put("language", new TableInfo.Column("language", "TEXT", true, 2, null, 1));
                _columnsEventTypes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsEventTypes.put("template", new TableInfo.Column("template", "TEXT", true, 0, null, 1));
                _columnsEventTypes.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEventTypes = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEventTypes = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEventTypes = new TableInfo("event_types", _columnsEventTypes, _foreignKeysEventTypes, _indicesEventTypes);
                final TableInfo _existingEventTypes = TableInfo.read(db, "event_types");
                // Any difference from the table on disk, such as a missing column or changed key
                // order, fails validation with both layouts in the message, and Room then refuses
                // to open the database.
                if (!_infoEventTypes.equals(_existingEventTypes)) {
                    return new RoomOpenHelper.ValidationResult(false, "event_types(com.zentarix.client.data.events.EventTypeEntity).\n"
                            + " Expected:\n" + _infoEventTypes + "\n"
                            + " Found:\n" + _existingEventTypes);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c52b2ac254dbf6c038478d3f12b03f36", "9ccd6eb4dc38d1ef6d8631a148049124");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper comes from the configured factory, so the builder chooses the SQLite
        // implementation, not this class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no full-text shadow tables and no views, so the tracker watches only
        // event_types itself.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event_types");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the delete, checkpoint and VACUUM block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `event_types`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends. A full WAL checkpoint writes the deleted pages back
            // to the main file, then VACUUM shrinks it. VACUUM is skipped while an outer
            // transaction is still open, because SQLite rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public TypesDao getEventTypesDao() {
        // Fast path without locking once the DAO exists; the second null check inside the lock
        // stops two threads from each building one.
        if (_eventTypeDao != null) {
            return _eventTypeDao;
        } else {
            synchronized(this) {
                if(_eventTypeDao == null) {
                    _eventTypeDao = new EventTypeDao_Impl(this);
                }
                return _eventTypeDao;
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO to the converters it requires, which Room checks against the converters
        // given to the builder; the list here is empty.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(TypesDao.class, EventTypeDao_Impl.getDependencies());
        return _typeConvertersMap;
    }
}
