/*
 * Turns events fetched from the network API into CameraEventEntity values enriched with camera
 * names, folder paths and event-type colours. The filter-based requestEvents first makes sure
 * cameras and folders are loaded, then waits for a combined snapshot of event types, cameras and
 * the loaded folder list. On each new snapshot it fetches events again and converts each one
 * through createCameraEventEntity. The overload that takes times, a limit and a camera builds its
 * filter from the current event-type list and restarts the request whenever that list changes.
 */
package com.zentarix.client.model.usecases

import app.eventtypes.EventType
import app.folders.FolderListProvider
import app.folders.FolderListState
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.data.events.EventsRepository
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.EventTextFormatter
import com.zentarix.sdk.network.data.v4.EventSource
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.isCloudArchiveActive
import com.zentarix.sdk.network.data.v5.EventsFilter
import com.zentarix.sdk.network.data.v5.Folder
import settings.CameraEventsRepository
import java.util.Date
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * Copies the stored entity's fields onto a CameraEvent built from its type and timestamp.
 */
internal fun CameraEventEntity.toCameraEvent(): CameraEvent =
    CameraEvent(type, timestamp).apply {
        imageUrl = previewUrl
        setCameraIdentity(this@toCameraEvent.cameraId)
        url = clipUrl
        setApiId(id)
    }

class EventsInteractorImpl(
    private val eventsRepository: EventsRepository,
    private val camerasProvider: CamerasProvider,
    private val foldersProvider: FolderListProvider,
    private val eventPropertiesProvider: EventTextFormatter,
) : CameraEventsRepository {
    /**
     * Holds one combined snapshot, where subfolderToParent maps a child folder id to the folder
     * that lists it.
     */
    private data class ExtraEventInfo(val subfolderToParent: Map<String, Folder>, val eventTypes: List<EventType>, val cameras: Map<String, Camera>, val folders: List<Folder>)

    private val _allEvents: MutableStateFlow<Set<CameraEventEntity>> = MutableStateFlow(emptySet())
    private val allEvents: StateFlow<Set<CameraEventEntity>> = _allEvents.asStateFlow()

    private fun createCameraEventEntity(
        eventId: String,
        eventType: String,
        eventTimestamp: Long,
        eventDescription: String? = null,
        eventValue: Any?,
        previewUrl: String?,
        clipUrl: String?,
        cameraId: String,
        additionalData: ExtraEventInfo,
    ): CameraEventEntity {
        /**
         * This is the folder holding the camera, not the camera itself. All non-root folders are
         * searched, and the first match wins.
         */
        val camera = additionalData.folders.firstOrNull { it.cameraIds.contains(cameraId) }
        /**
         * Walks up from the camera's folder through parent lookups, innermost name first. For a
         * camera in "Porch" whose parent is "Home", this gives ["Porch", "Home"]. The walk stops
         * at the first folder with no parent entry, and gives an empty list when no folder holds
         * the camera.
         */
        val path = generateSequence(camera) {
            additionalData.subfolderToParent[it.id]
        }.map { it.name }.toList()

        val eventTypeCode = CameraEvent.codeOf(eventType)
        val cameraObj = additionalData.cameras[cameraId]
        val eventTypeObj = additionalData.eventTypes.firstOrNull { it.type == eventType }

        /**
         * The formatter's text wins, then the server description, then the id. For example, with
         * no formatter text and no description, the text is just the event id.
         */
        val eventText = eventPropertiesProvider.formatEventText(
            eventType = eventTypeCode,
            details = eventValue,
        ) ?: eventDescription ?: eventId
        /**
         * An unknown camera falls back to its id for the name, to no remote archive, and to a
         * rotation of 0.
         */
        val cameraName = cameraObj?.name ?: cameraId
        val cameraCloudAvailable = cameraObj?.isCloudArchiveActive == true
        val cameraRotation = cameraObj?.rotation?.toFloat() ?: 0f
        val folderPath = path
        return CameraEventEntity(
            id = eventId,
            type = eventTypeCode,
            timestamp = eventTimestamp,
            description = eventText,
            previewUrl = previewUrl,
            clipUrl = clipUrl,
            cameraId = cameraId,
            cameraName = cameraName,
            hasRemoteArchive = cameraCloudAvailable,
            rotationAngle = cameraRotation,
            folderPath = folderPath,
            colorRgb = eventTypeObj?.color,
        )
    }

    private fun getAdditionalData(): Flow<ExtraEventInfo> {
        return let {
            // Emits nothing until all three sources have emitted, and only once the folder list
            // has reached the Loaded state. After that, any change to one source produces a new
            // snapshot.
            combine(
                eventsRepository.observeEventTypes(),
                camerasProvider.getCamerasFlow(),
                foldersProvider.state.filterIsInstance<FolderListState.Loaded>()
            ) { data, cameras, state ->
                val folders = state.list.filter { !it.isOwnerRoot }
                // If folder A lists subfolders B and C, the map holds B→A and C→A. When two
                // folders list the same child, toMap keeps the later one.
                val subfolderToParent = folders
                    .flatMap { folder -> folder.subfolderIds.map { it to folder } }.toMap()
                ExtraEventInfo(subfolderToParent, data, cameras, folders)
            }
        }
    }

    // Loads cameras and folders in parallel when they are not available yet.
    private suspend fun updateRelatedDataIfNeeded() {
        coroutineScope {
            val jobs = mutableListOf<Deferred<Any>>()
            // This is null when the flow has no cached value yet, so a missing camera list is
            // treated the same as an empty one.
            val cameras = camerasProvider.getCamerasFlow().replayCache.firstOrNull()
            if (cameras.isNullOrEmpty()) {
                jobs += async {
                    camerasProvider.awaitServersUpdated()
                }
            }
            val state = foldersProvider.state.value
            // Folders are loaded only from the Loading or Empty states. Any other state is left as
            // it is.
            if (state == FolderListState.Loading || state == FolderListState.Empty) {
                jobs += async {
                    foldersProvider.loadFolders()
                }
            }
            // An empty job list returns at once. Because of coroutineScope, a failure in one job
            // cancels the other and is rethrown to the caller.
            jobs.awaitAll()
        }
    }

    fun getAllEvents(): StateFlow<Set<CameraEventEntity>> {
        return allEvents
    }

    fun getRemovedEventsFlow(): Flow<List<CameraEventEntity>> {
        // Reruns whenever the cameras or the stored events change. The cameras map itself is
        // ignored, and each event is checked through getCamera, so the result lists events whose
        // camera is no longer known. Equal lists in a row are dropped.
        return camerasProvider.getCamerasFlow().combine<Map<String, Camera>, Set<CameraEventEntity>, List<CameraEventEntity>>(
            getAllEvents()
        ) { _, events ->
            events.toList()
        }.map { events ->
            events.filter { camerasProvider.getCamera(it.cameraId) == null }
        }.distinctUntilChanged()
    }

    override fun getTypesList(): Flow<List<String>> {
        return eventsRepository.observeEventTypes().map { eventTypes ->
            eventTypes.map { it.type }
        }
    }

    fun requestEvents(
        startTime: Long?,
        endTime: Long?,
        limit: Int,
        forCamera: String?
    ): Flow<List<CameraEventEntity>> {
        // A new types list cancels the request still running and starts one for the new types.
        return getTypesList().flatMapLatest { enabledTypes ->
            val typesToRequest = enabledTypes.toSet()
            // The start and end times are turned into Dates only when present; a null leaves that
            // bound out of the filter.
            val paramBefore = startTime?.let { Date(it) }
            val paramAfter = endTime?.let { Date(it) }
            requestEvents(
                EventsFilter(
                    startTime = paramBefore,
                    endTime = paramAfter,
                    eventTypes = typesToRequest,
                    limit = limit,
                    sources = forCamera?.let { listOf(EventSource.server(forCamera)) }
                )
            )
        }
    }

    override fun requestEvents(eventsFilter: EventsFilter): Flow<List<CameraEventEntity>> {
        // Every new snapshot of the extra data triggers another network fetch. flowOn makes the
        // onStart loading and the fetch run on Dispatchers.Default.
        return getAdditionalData()
            .onStart {
                updateRelatedDataIfNeeded()
            }.map { additionalData ->
                val events = getNetworkSdk().api5Service!!.getEvents(eventsFilter).executeAsync()!!
                // Events whose source is not a known camera are dropped before conversion, so
                // every entity refers to a camera the provider holds.
                val eventsForKnownCameras = events.filter { camerasProvider.containsCamera(it.sourceId) }
                val eventsEntities = eventsForKnownCameras.map {
                    createCameraEventEntity(
                        eventId = it.id,
                        eventType = it.type,
                        eventTimestamp = it.timestamp.time,
                        eventDescription = it.description,
                        eventValue = it.value,
                        previewUrl = it.previewUrl,
                        clipUrl = it.clipUrl,
                        cameraId = it.sourceId,
                        additionalData = additionalData,
                    )
                }
                eventsEntities
            }.flowOn(Dispatchers.Default)
    }
}
