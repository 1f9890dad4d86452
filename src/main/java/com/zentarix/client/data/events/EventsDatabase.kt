/*
 * Room database at schema version 1, holding only the event type table and giving out its DAO.
 */
package com.zentarix.client.data.events

import androidx.room.Database
import androidx.room.RoomDatabase
import app.eventtypes.EventTypeEntity

@Database(
        entities = [EventTypeEntity::class],
        version = 1
)
abstract class EventsDatabase : RoomDatabase() {

    abstract fun getEventTypesDao(): TypesDao

}
