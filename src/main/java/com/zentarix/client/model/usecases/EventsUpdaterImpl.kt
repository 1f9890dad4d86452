/*
 * Fetches clip URLs for camera events by sending one batch of GET requests to the API, polling
 * that batch, and matching the replies to the requested ids. Events that come back with a clip go
 * to the registered listener. Events without a clip go into a retry list that is re-requested with
 * a doubling delay. startEventUpdates drives three loops: requests from eventsToUpdateFlow, a
 * one-minute ticker and retries from retryUpdateFlow. All three share the retry list, the backoff
 * delay and the last-update timestamp.
 */
package com.zentarix.client.model.usecases

import com.google.gson.reflect.TypeToken
import com.zentarix.client.common.model.CameraEventEntity
import locator.ServiceLocator
import locator.get
import com.zentarix.sdk.network.data.v5.BatchRequestItem
import com.zentarix.sdk.network.data.v5.PollBatchResponse
import com.zentarix.sdk.network.data.v5.Projection
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import events.EventClipItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import util.tickerFlow
import kotlin.time.Duration.Companion.seconds

class EventsUpdaterImpl(
    val logger: Logger
) : EventsUpdater {

    private companion object {
        /// Minimum time between event updates in milliseconds
        private const val EVENTS_UPDATE_MIN_INTERVAL_MILLIS = 60 * 1000L

        /**
         * Limits how many ids from the retry list are sent in one retry round.
         */
        private const val MAX_BATCH_GET_EVENT_REQUESTS = 50

        private const val MAX_POLL_TRIES = 20
        private const val RETRY_UPDATE_DELAY_START_MILLIS = 500L
        /**
         * The backoff starts at 500 ms and doubles: 500, 1000, 2000, 4000, 8000, 16000 and 32000
         * ms are waited, and then 64000 exceeds this cap, so retries stop until the delay is
         * reset.
         */
        private const val MAX_RETRY_DELAY_MILLIS = 32000L

        /**
         * Asks the API to return only the id and clip fields of each event.
         */
        private val EVENTS_CLIPS_PROJECTION = mapOf(Pair("id", 1), Pair("clip", 1))
    }

    // Formats an event as its id followed by the start of its clip
    private object VisibleEventLabel : (CameraEventEntity) -> CharSequence {
        override fun invoke(event: CameraEventEntity): CharSequence {
            return "${event.id}:${event.clipUrl?.substring(0, 15)}"
        }

    }

    /**
     * The clip is a var so that getUpdateResult can fill it in after the entry is created.
     */
    data class UpdatedEvent(val id: String, var clip: String?)

    /**
     * The subtype decides how long the request is debounced in startEventUpdates.
     */
    sealed class EventsUpdateType(val eventsIdsToUpdate: List<String>) {
        class VisibleChanged(eventsIdsToUpdate: List<String>) : EventsUpdateType(eventsIdsToUpdate)
        class Loaded(eventsIdsToUpdate: List<String>) : EventsUpdateType(eventsIdsToUpdate)
    }

    /**
     * This flow has no buffer, so emit waits for the collector, and values emitted while nothing
     * collects are dropped.
     */
    internal val retryUpdateFlow = MutableSharedFlow<List<String>>()
    private val retryUpdateEvents = mutableListOf<String>()

    /**
     * The one-slot buffer lets tryEmit succeed without suspending. If that slot is still full,
     * tryEmit returns false and the ids are dropped.
     */
    internal val eventsToUpdateFlow = MutableSharedFlow<EventsUpdateType>(
        extraBufferCapacity = 1
    )

    private var eventsIdsToUpdate: List<String> = emptyList()
    private var lastSubmittedEvents: List<CameraEventEntity> = emptyList()

    /**
     * Reset to the starting value whenever a new id joins the retry list.
     */
    internal var retryUpdateDelay = RETRY_UPDATE_DELAY_START_MILLIS
    /**
     * Starting at 0 lets the first periodic check pass.
     */
    private var lastEventsUpdateTimestamp = 0L

    private var onEventsUpdated: ((List<UpdatedEvent>) -> Unit)? = null

    /**
     * Every GET shares one projection tree. The returned batch id is what
     * pollGetEventsBatchRequest polls. The !! operators throw if the service or the response is
     * null.
     */
    private suspend fun createGetEventsBatchRequest(eventsIds: List<String>): String {
        val projection =
            ZentarixNetworkSdk.defaultGson
                .toJsonTree(Projection(EVENTS_CLIPS_PROJECTION, false))
                .asJsonObject
        val batchRequest = eventsIds.map { eventId ->
            BatchRequestItem(
                "GET",
                "/events/$eventId",
                projection,
            )
        }
        val response = ServiceLocator.get(this).api5Service!!
            .createBatchRequest(batchRequest)
            .executeAsync()!!
        return response.id
    }

    /**
     * Returns one entry per requested id, in request order. Ids missing from the fetched items
     * keep a null clip, which makes updateClips retry them. If several items share an id, the last
     * one wins.
     */
    private fun getUpdateResult(
        idsToUpdate: List<String>,
        updatedEventsSlice: List<EventClipItem>,
    ): List<UpdatedEvent> {
        val updatedEvents = idsToUpdate.map { id ->
            UpdatedEvent(id, clip = null)
        }
        updatedEvents.forEach { update ->
            updatedEventsSlice.forEach { slice ->
                if (update.id == slice?.id) {
                    update.clip = slice.clip
                }
            }
        }
        return updatedEvents
    }

    private suspend fun getUpdatedClips(eventsIds: List<String>): List<UpdatedEvent> {
        val batchRequestId = createGetEventsBatchRequest(eventsIds.toList())
        val pollResponse = pollBatchRequest(batchRequestId)
        // Each reply is turned back into JSON text and parsed as an EventClipItem. If there are no
        // replies, the result is empty, so nothing is reported or retried.
        val pollEventsResponses = pollResponse.responses?.map {
            val json = it.toString()
            return@map ZentarixNetworkSdk.defaultGson.fromJson<EventClipItem>(json, object :
                TypeToken<EventClipItem>() {}.type)
        } ?: return emptyList()
        return getUpdateResult(eventsIds, pollEventsResponses)
    }

    // Polls until the batch is done or the tries run out
    private suspend fun pollBatchRequest(
        batchRequestId: String,
    ): PollBatchResponse {
        var response = pollGetEventsBatchRequest(batchRequestId)
        var tries = 0
        // The loop ends once either flag is true, and it polls at most 1 + 20 times with no pause
        // between calls.
        while (!response.allDone && !response.allOk && tries < MAX_POLL_TRIES) {
            response = pollGetEventsBatchRequest(batchRequestId)
            tries += 1
        }
        return response
    }

    private suspend fun pollGetEventsBatchRequest(batchRequestId: String): PollBatchResponse {
        return ServiceLocator.get(this).api5Service!!
            .pollBatchRequest(batchRequestId)
            .executeAsync()!!
    }

    internal suspend fun updateClips(eventList: List<String>) {
        // The network calls run on the IO dispatcher, and the state updates that follow run back
        // in the caller's context.
        val updatedEvents = withContext(Dispatchers.IO) {
            getUpdatedClips(eventList)
        }
        val (retryEvents, resultsEvents) = updatedEvents.partition { it.clip.isNullOrEmpty() }
        updateRetryList(retryEvents, resultsEvents)
        if (retryUpdateEvents.isNotEmpty()) {
            // Sends the first 50 ids of the whole retry list, not only the failures from this
            // call.
            retryUpdateFlow.emit(retryUpdateEvents.take(MAX_BATCH_GET_EVENT_REQUESTS))
        }
        if (resultsEvents.isNotEmpty()) {
            // A successful result postpones the next periodic update by a full minute.
            lastEventsUpdateTimestamp = System.currentTimeMillis()
            onEventsUpdated?.invoke(resultsEvents)
        }
    }

    private fun updateEmptyClipEvents(events: List<CameraEventEntity>) {
        val eventsToUpdate = events.filter { isClipUpdateRequired(it) }.map { it.id }
        if (eventsToUpdate.isNotEmpty()) {
            eventsToUpdateFlow.tryEmit(EventsUpdateType.Loaded(eventsToUpdate))
        }
    }

    /**
     * A resolved id leaves the list, and a failed id is added only once. Any newly added id resets
     * the backoff to 500 ms.
     */
    private fun updateRetryList(retryEvents: List<UpdatedEvent>, resultsEvents: List<UpdatedEvent>) {
        resultsEvents.forEach { event ->
            if (retryUpdateEvents.contains(event.id)) {
                retryUpdateEvents.remove(event.id)
            }
        }
        retryEvents.forEach { event ->
            if (!retryUpdateEvents.contains(event.id)) {
                retryUpdateEvents.add(event.id)
                retryUpdateDelay = RETRY_UPDATE_DELAY_START_MILLIS
            }
        }
    }

    internal suspend fun updateVisibleEvents() {
        // The comparison is strict: with the last result at t=0, a check at t=60000 ms is skipped
        // and a check at t=60001 ms runs.
        if (System.currentTimeMillis() - lastEventsUpdateTimestamp > EVENTS_UPDATE_MIN_INTERVAL_MILLIS) {
            logger.log(
                "Launch periodic events update for ${
                    eventsIdsToUpdate.joinToString("; ")
                }"
            )
            updateClips(eventsIdsToUpdate)
        }
    }

    override fun onVisibleEventsChanged(visibleEvents: List<CameraEventEntity>) {
    }

    override fun onEventsLoaded(events: List<CameraEventEntity>) {
    }

    override fun onEventsUpdated(listener: (List<UpdatedEvent>) -> Unit) {
        onEventsUpdated = listener
    }

    override suspend fun run() {
    }

    /**
     * An event needs a clip fetch only when it has no clip URL and has a remote archive.
     */
    private fun isClipUpdateRequired(entity: CameraEventEntity) =
        entity.clipUrl.isNullOrEmpty() && entity.hasRemoteArchive

    /**
     * Only the retry collector's Job is returned. The other two coroutines are cancelled only
     * through the receiver scope.
     */
    private fun CoroutineScope.startEventUpdates(): Job {
        launch {
            eventsToUpdateFlow.debounce { eventsToUpdate ->
                if (eventsToUpdate is EventsUpdateType.Loaded) {
                    // Handle loaded immediately
                    0.seconds
                } else {
                    // Debounce visible changed
                    2.seconds
                }
            }.collectLatest { eventsToUpdate ->
                updateClips(eventsToUpdate.eventsIdsToUpdate)
            }
        }
        launch {
            tickerFlow(
                60.seconds,
                60.seconds,
            ).collect { updateVisibleEvents() }
        }
        return launch {
            retryUpdateFlow.collectLatest { journalRequests ->
                if (journalRequests.isEmpty()) {
                    // An empty retry list never starts a delay or a request.
                    return@collectLatest
                }
                if (retryUpdateDelay <= MAX_RETRY_DELAY_MILLIS) {
                    // Waiting first and doubling afterwards gives the 500 ms to 32000 ms sequence.
                    // A new emission during the wait cancels it and starts a new wait at the
                    // doubled delay.
                    delay(retryUpdateDelay)
                    retryUpdateDelay *= 2
                    updateClips(journalRequests)
                }
            }
        }
    }
}
