/*
 * Checks the Room cache of event types. After sign-in it holds three English types. A replace with
 * a duplicate (type, language) pair fails and leaves the stored set as it was. A valid replace
 * swaps the whole set, so each language sees only its new rows.
 */
package com.zentarix.client.events

import app.eventtypes.EventTypeEntity
import com.zentarix.client.StandInAppTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Room cache of event types that sign-in fills and the filter sheets read; its own class, as its database outlives a test. */
@RunWith(RobolectricTestRunner::class)
class EventTypesCacheTest : StandInAppTest() {
    @Test
    fun eventTypesCacheReplacesWholeSetAndKeepsItOnConflict() = runBlocking {
        signIn()
        // Sign-in fetched the stand-in's types into the Room cache.
        val repository = koin.get<com.zentarix.client.data.events.EventsRepository>()
        assertEquals(listOf("motion/started", "sound/started", "status/offline"), repository.observeEventTypes("en").first().map { it.type })
        val dao = koin.get<com.zentarix.client.data.events.TypesDao>()
        val motion = EventTypeEntity("motion/started", "en", "Motion", "", "#F5A623")
        // A duplicate (type, language) aborts the whole replace, so the stored set stays.
        assertTrue(runCatching { dao.replace(listOf(motion, motion)) }.isFailure)
        assertEquals(3, repository.observeEventTypes("en").first().size)
        // The same type in two languages is no conflict. The old sound and offline rows are gone
        // after this replace.
        dao.replace(listOf(motion, motion.copy(language = "de", name = "Bewegung")))
        assertEquals(listOf("Motion"), repository.observeEventTypes("en").first().map { it.name })
        assertEquals(listOf("Bewegung"), repository.observeEventTypes("de").first().map { it.name })
    }
}
