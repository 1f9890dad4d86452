/*
 * Room DAO for the event type table, offering a query per language and a delete-then-insert
 * replace.
 */
package com.zentarix.client.data.events

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import app.eventtypes.EventType
import app.eventtypes.EventTypeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TypesDao {

    @Transaction
    @Query("SELECT * FROM eventtypeentity WHERE name_language = :language ORDER BY id")
    fun observeByLanguage(language: String): Flow<List<EventType>>

    @Query("DELETE FROM eventtypeentity")
    suspend fun deleteAll()

    @Insert
    suspend fun insertAll(types: List<EventTypeEntity>)

    // Clears the table before inserting the new set
    @Transaction
    suspend fun replace(types: List<EventTypeEntity>) {
        // Both steps run in one transaction, so a failed insert rolls the delete back.
        deleteAll()
        insertAll(types)
    }
}
