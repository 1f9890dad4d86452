/*
 * Turns the exported archive records held by ExportedArchiveRepository into entities that carry
 * camera and folder names, and sends it paging, refresh and new-export requests. The paging and
 * refresh methods only ask the repository to load. Their results come back through its
 * exportedRecordsAsStateFlow, which recordEntities combines with the folder and camera flows.
 * exportArchiveAsLiveData runs on the main scope and reports progress, the value or an error
 * through an AsyncLiveData. Paging takes its bounds from the createdAt of the first and last held
 * records, treating the first as newest and the last as oldest.
 */
package com.zentarix.client.model.usecases

import app.archive.ExportedRecordEntity
import app.extensions.firstValue
import app.folders.FolderListProvider
import app.folders.FolderListState
import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ExportedRecord
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.client.model.data.ExportedArchiveRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings.ExportedRecordsRepository
import java.util.concurrent.TimeUnit

class ExportedArchiveInteractorImpl : KoinComponent, ExportedRecordsRepository {
    private val mainScope = get<DispatcherProvider>().mainCoroutineScope()

    private val exportedArchiveRepository = get<ExportedArchiveRepository>()

    private val folderListProvider = get<FolderListProvider>()
    private val camerasProvider = get<CamerasProvider>()
    private val logger = get<Logger>()
    /**
     * Any state other than Loaded maps to an empty list. Until folders load, every entity
     * therefore gets a null folderName.
     */
    private val foldersFlow: Flow<List<Folder>> = folderListProvider.state.map { folderListState ->
        (folderListState as? FolderListState.Loaded)?.list ?: emptyList()
    }

    // settings.ExportedRecordsRepository is a Java interface: its getter is overridden as a function.
    override fun getRecordEntities(): Flow<List<ExportedRecordEntity>> = recordEntities

    /**
     * Recomputed whenever any of the three flows emits. If a camera id appears in several folders,
     * toMap keeps the last pair, so with folders A[c1] and B[c1, c2] both c1 and c2 map to "B". A
     * camera missing from camerasMap gives a null cameraName.
     */
    private val recordEntities: Flow<List<ExportedRecordEntity>> =
        combine(
            exportedArchiveRepository.exportedRecordsAsStateFlow,
            foldersFlow,
            camerasProvider.getCamerasFlow()
        ) { exportedRecords, folders, cameras ->

            val foldersByCameraIdsMap = folders
                .flatMap { folder -> folder.cameraIds.map { it to folder.name } }
                .toMap()
            val camerasMap = cameras.map { it.key to it.value.name }.toMap()
            // Records are dropped when getApi4Camera returns null for their camera, even if the
            // other maps have names for it.
            exportedRecords
                .filter { camerasProvider.getApi4Camera(it.cameraId) != null }
                .map { exportedRecord ->
                    ExportedRecordEntity(
                        id = exportedRecord.id,
                        cameraId = exportedRecord.cameraId,
                        cameraName = camerasMap[exportedRecord.cameraId],
                        folderName = foldersByCameraIdsMap[exportedRecord.cameraId],
                        createdAt = exportedRecord.createdAtMillis,
                        startTime = exportedRecord.startTimeMillis,
                        endTime = exportedRecord.endTimeMillis,
                        status = exportedRecord.status,
                        progress = exportedRecord.progress,
                        fileSizeInBytes = exportedRecord.fileSizeInBytes,
                        previewUrl = exportedRecord.previewUrl,
                        videoUrl = exportedRecord.videoUrl
                    )
                }
        }

    /**
     * The coroutine starts at once, so the returned live data holds no value until the repository
     * call ends. A NetworkError is passed on unchanged and any other exception is wrapped in
     * ExceptionError. The finally block clears inProgress after both success and failure.
     */
    fun exportArchiveAsLiveData(
        cameraId: String,
        startTime: Long,
        endTime: Long,
    ): AsyncLiveData<ExportedRecord> {
        return MutableAsyncLiveData<ExportedRecord>().apply {
            mainScope.launch {
                mutableInProgress.value = true
                try {
                    val value = exportedArchiveRepository.exportArchive(cameraId, startTime, endTime)
                    mutableValue.value = value
                } catch (e: Exception) {
                    e.printStackTrace()
                    logger.logException(e)
                    mutableError.value = if (e is NetworkError) e else ExceptionError(e)
                } finally {
                    mutableInProgress.value = false
                }
            }
        }
    }

    /**
     * Asks for ids created at least one second after the first held record. For example, a first
     * createdAt of 10_000 gives createdSince 11_000. The count can be at most what the limit of
     * 100 lets the repository return. An empty held list returns 0 without a request.
     */
    override suspend fun getFreshRecordsCount(): Int {
        val currentRecords = exportedArchiveRepository.exportedRecordsAsStateFlow.value
        if (currentRecords.isEmpty()) {
            return 0
        }
        val fromCreatedAtMillis = currentRecords.first().createdAtMillis + TimeUnit.SECONDS.toMillis(1)
        val newRecords = exportedArchiveRepository.getExportedRecordsListIds(
            skip = null,
            limit = 100,
            createdSince = fromCreatedAtMillis,
            createdUntil = null
        )
        return newRecords.size
    }

    /**
     * With nothing held, this loads from the start. Otherwise the oldest held createdAt becomes
     * the createdUntil bound. Whether the boundary record comes back again depends on how the
     * repository treats that bound.
     */
    override suspend fun requestExportedRecordsNextPage(limit: Int) {
        val currentRecords = exportedArchiveRepository.exportedRecordsAsStateFlow.value
        if (currentRecords.isEmpty()) {
            requestExportedRecordsUpdateFromStart(limit)
        } else {
            val toCreatedAtMillis = currentRecords.last().createdAtMillis
            updateExportedRecordInternal(limit, toCreatedAtMillis)
        }
    }

    /**
     * Rejects only a reversed range, so from == to is accepted. The limit is fixed at 100, and the
     * result reaches callers only through the repository's flow.
     */
    suspend fun requestExportedRecordsUpdate(
        from: Long,
        to: Long,
    ) {
        if (from > to) {
            throw IllegalArgumentException("from greater then to")
        }
        exportedArchiveRepository.getExportedRecordsList(
            skip = null,
            limit = 100,
            createdSince = from,
            createdUntil = to
        )
    }

    override suspend fun requestExportedRecordsUpdateFromStart(limit: Int) {
        updateExportedRecordInternal(limit, null)
    }

    /**
     * from is passed as createdUntil, an upper bound, and null means no bound. When folders or
     * cameras are not yet loaded, all three loads start together inside coroutineScope. The scope
     * returns only after all of them finish, and a failure in one cancels the others and is
     * rethrown.
     */
    private suspend fun updateExportedRecordInternal(
        limit: Int,
        from: Long?,
    ) {
        if (!folderListProvider.folders.isNullOrEmpty() &&
            camerasProvider.getCamerasFlow().firstValue?.isNotEmpty() == true
        ) {
            exportedArchiveRepository.getExportedRecordsList(
                skip = null,
                limit = limit,
                createdSince = null,
                createdUntil = from,
            )
        } else {
            // Folders or cameras are not loaded yet: refresh them together with the records
            coroutineScope {
                val exportedRecordsDeferred = async {
                    exportedArchiveRepository.getExportedRecordsList(
                        skip = null,
                        limit = limit,
                        createdSince = null,
                        createdUntil = from,
                    )
                }
                val foldersDeferred = async {
                    folderListProvider.requestUpdate()
                }
                val camerasDeferredDeferred = async {
                    camerasProvider.awaitServersUpdated()
                }
                // The awaits run in sequence, but the three async blocks are already running
                // concurrently, so this order does not change the total time.
                exportedRecordsDeferred.await()
                foldersDeferred.await()
                camerasDeferredDeferred.await()
            }
        }
    }
}
