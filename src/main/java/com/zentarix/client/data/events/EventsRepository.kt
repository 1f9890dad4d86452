/*
 * Keeps event types in a local Room table and refreshes them from the network API. Callers observe
 * one language's rows as a Flow. updateEventTypes expands each fetched type into per-language
 * entities and replaces the whole table, which makes the Flow emit again.
 */
package com.zentarix.client.data.events

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.v5.EventTypeModel
import app.eventtypes.EventType
import app.eventtypes.EventTypeEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

class EventsRepository(
    private val eventTypesDao: TypesDao
) {

    // Falls back to English when no language is given
    fun observeEventTypes(language: String = "en"): Flow<List<EventType>> {
        // Room emits again after any write to the table, so lists equal to the previous one are
        // dropped here.
        return eventTypesDao.observeByLanguage(language).distinctUntilChanged()
    }

    suspend fun updateEventTypes() {
        // A null service or response throws here, before the table is touched.
        val service = getNetworkSdk().api5Service!!
        val call = service.getEventsTypes()
        val response = call.executeAsync()!!
        // Two types, each named in en and de, flatten to four entities.
        val mappedResult = response.map { mapModel(it) }.flatten()
        eventTypesDao.replace(mappedResult)
    }

    // One entity per localized name of the event type
    private fun mapModel(model: EventTypeModel): List<EventTypeEntity> {
        return model.settings.name.entries.map { (nameKey, nameValue) ->
            val template = model.settings.template[nameKey] ?: ""
            EventTypeEntity(
                    model.type,
                    nameKey,
                    nameValue,
                    template,
                    model.settings.colorRgb
            )
        }.toList()
    }

    companion object

}
