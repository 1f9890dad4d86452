/*
 * Implements the event-type DAO on top of Room; the suspending write calls run through
 * CoroutinesRoom, each inside a database transaction. An insertion adapter binds EventTypeEntity
 * fields to an INSERT on event_types, and a shared DELETE statement clears the table. replace runs
 * the interface's default body inside withTransaction. observeByLanguage returns a Flow that
 * reruns its SELECT whenever event_types is invalidated and maps each row to an EventType.
 */
package com.zentarix.client.data.events;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.eventtypes.EventType;
import app.eventtypes.EventTypeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;

public final class EventTypeDao_Impl implements TypesDao {
    /**
     * Every statement and transaction goes through this database; it is supplied by the generated
     * database class and held for the DAO's lifetime.
     */
    private final RoomDatabase __db;

    /**
     * Compiled once and reused by each insertAll call, binding one row per list element.
     */
    private final EntityInsertionAdapter<EventTypeEntity> __insertionAdapterOfEventTypeEntity;

    /**
     * Shared statement: acquire hands out one compiled DELETE and release returns it, so later
     * calls reuse it instead of recompiling.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public EventTypeDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEventTypeEntity = new EntityInsertionAdapter<EventTypeEntity>(__db) {
            @Override
            protected String createQuery() {
                // OR ABORT, Room's default for @Insert: a row whose (type, language) already exists
                // fails the statement, so an update needs the old rows deleted first.
                return "INSERT OR ABORT INTO `event_types` (`type`,`language`,`name`,`template`,`color`) VALUES (?,?,?,?,?)";
            }

            // Placeholder indexes follow the INSERT column list: 1 type, 2 language, 3 name, 4
            // template, 5 color.
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                          final EventTypeEntity value) {
                if (value.getType() == null) {
                    // Nulls bind as SQL NULL; every column is NOT NULL, so such a row fails the
                    // insert.
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getType());
                }
                if (value.getLanguage() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getLanguage());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                if (value.getTemplate() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getTemplate());
                }
                // The color column takes the entity's string form of its color, from
                // getColorString.
                if (value.getColorString() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getColorString());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                final String _query = "DELETE FROM event_types";
                return _query;
            }
        };
    }

    /**
     * This DAO needs no type converters, so its entry in the required-converter map is an empty
     * list.
     */
    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }

    // Runs the interface's default implementation inside a single transaction
    @Override
    public Object replace(final List<EventTypeEntity> arg0,
                             final Continuation<? super Unit> arg1) {
        // withTransaction suspends until the block completes; if the default body throws, every
        // write it made is rolled back together.
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(final Continuation<? super Unit> __cont) {
                return TypesDao.DefaultImpls.replace(EventTypeDao_Impl.this, arg0, __cont);
            }
        }, arg1);
    }

    @Override
    public Object deleteAll(final Continuation<? super Unit> arg0) {
        // The true flag marks the work as transactional, so Room runs the callable on its
        // transaction dispatcher and the caller suspends until it returns.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    // Removes every row; the affected-row count is ignored.
                    _stmt.executeUpdateDelete();
                    // Marking success before endTransaction is what makes it commit; if the delete
                    // throws, this step is skipped and endTransaction rolls back.
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Released in finally, so the shared statement goes back to the pool even when
                    // the delete fails.
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, arg0);
    }

    @Override
    public Object insertAll(final List<EventTypeEntity> arg0,
                            final Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // One explicit transaction makes the batch all-or-nothing and commits once for the
                // whole list instead of once per row.
                __db.beginTransaction();
                try {
                    // A conflicting or null-holding row throws and rolls back the whole list; an
                    // empty list inserts nothing.
                    __insertionAdapterOfEventTypeEntity.insert(arg0);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Flow<List<EventType>> observeByLanguage(
            final String language) {
        // Only the four display columns are read; language is the filter and is not returned.
        final String _sql = "SELECT type, color, name, template FROM event_types WHERE language = ?";
        // Query object taken from Room's pool with one argument slot; it is built once per call
        // and reused by every rerun of the Flow.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // SQL treats a comparison with NULL as unknown, so a null language matches no rows and the
        // Flow emits empty lists.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        // false means the read runs outside a transaction. The table array names what the
        // invalidation tracker watches: any commit that touches event_types reruns the callable
        // and emits a fresh list.
        return CoroutinesRoom.createFlow(__db, false, new String[] {"event_types"}, new Callable<List<EventType>>() {
            @Override
            public List<EventType> call() throws Exception {
                // false skips copying the cursor, and null means no cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run; a missing column throws
                    // IllegalArgumentException instead of reading the wrong field.
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "template");
                    final List<EventType> _result = new ArrayList<EventType>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EventType _item;
                        final String _tmpType;
                        // The null checks follow the nullable cursor API; the schema marks these
                        // columns NOT NULL, so rows from this table hold no nulls.
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final String _tmpColor;
                        if (_cursor.isNull(_cursorIndexOfColor)) {
                            _tmpColor = null;
                        } else {
                            _tmpColor = _cursor.getString(_cursorIndexOfColor);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpTemplate;
                        if (_cursor.isNull(_cursorIndexOfTemplate)) {
                            _tmpTemplate = null;
                        } else {
                            _tmpTemplate = _cursor.getString(_cursorIndexOfTemplate);
                        }
                        // Arguments are passed in SELECT order: type, color, name, template.
                        _item = new EventType(_tmpType,_tmpColor,_tmpName,_tmpTemplate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so a failure while mapping rows does not leak the cursor.
                    _cursor.close();
                }
            }

            // The query object is released only when this callable is garbage collected, because
            // every rerun of the Flow binds and uses the same statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
