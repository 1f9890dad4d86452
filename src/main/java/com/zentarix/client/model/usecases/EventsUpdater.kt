/*
 * Contract for a suspendable updater that is fed loaded and visible camera events and reports
 * updated events through a registered callback.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.common.model.CameraEventEntity

interface EventsUpdater {
    suspend fun run()
    fun onEventsLoaded(events: List<CameraEventEntity>)
    fun onVisibleEventsChanged(events: List<CameraEventEntity>)
    fun onEventsUpdated(callback: (List<EventsUpdaterImpl.UpdatedEvent>) -> Unit)
}
