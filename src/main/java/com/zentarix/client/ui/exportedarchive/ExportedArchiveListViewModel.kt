/*
 * Backs the exported-archive list screen. The repository's record stream is debounced into
 * `records`. Full reloads and page loads go through `runWithLoading`, which sets the progress and
 * error state on whichever `AsyncLiveData` it is given. One 10-second tick, emitted only between
 * `onResume` and `onPause`, drives two things: polling of the fresh-record count, and, after
 * `onScrollSettled`, refreshing of visible records that are queued or in progress. The view model
 * also requests downloads, deletes records and opens the player on a chosen record.
 */
package com.zentarix.client.ui.exportedarchive

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import app.archive.ExportedRecordEntity
import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData

import com.zentarix.client.model.usecases.ArchiveExportUseCase
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ExportedRecordStatus

import com.zentarix.client.model.data.ExportedArchiveRepository as ExportRepository

import logging.Logger

import settings.ExportedRecordsRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class ExportedArchiveListViewModel : ViewModel(), KoinComponent {
    companion object {
        /**
         * Used as the page size for both the from-start reload and the next-page request.
         */
        private const val FROM_START_RECORDS_COUNT = 40
    }

    private val exportedRecordsRepository: ExportedRecordsRepository by inject()
    private val exportRepository: ExportRepository by inject()
    private val archiveExportUseCase: ArchiveExportUseCase by inject()
    private val logger: Logger by inject()
    private val _records = MutableAsyncLiveData<List<ExportedRecordEntity>>()
    val records: AsyncLiveData<List<ExportedRecordEntity>> = _records

    private val _freshRecordsCount = MutableLiveData<Int>()
    val freshRecordsCount: LiveData<Int> = _freshRecordsCount

    private val _loading = MutableAsyncLiveData<Boolean>()
    val loading: AsyncLiveData<Boolean> = _loading

    private var scrollJob: Job? = null

    // Emits a tick every 10 seconds while the screen is resumed
    private val clockTicks: Flow<Long> = MutableSharedFlow<Long>().also { ticks ->
        viewModelScope.launch {
            // The loop lives as long as `viewModelScope`. `MutableSharedFlow()` has no replay or
            // buffer, so a tick emitted while nothing collects is simply dropped.
            while (true) {
                delay(TimeUnit.SECONDS.toMillis(10))
                // `resumed` is first read after the first 10-second delay, by which point its
                // initializer further down has already run.
                if (resumed) {
                    ticks.emit(System.currentTimeMillis())
                }
            }
        }
    }

    private var resumed: Boolean = false

    /**
     * Runs `action` in `viewModelScope` and reports its state on `loadingLiveData` rather than
     * returning it. Progress is set to true and the old error is cleared before the action starts.
     */
    private fun runWithLoading(loadingLiveData: MutableAsyncLiveData<*>, action: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                loadingLiveData.mutableInProgress.value = true
                loadingLiveData.mutableError.value = null
                action()
            } catch (e: Exception) {
                // Rethrown so that cancelling the scope is not shown to the user as an error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                logger.error(e)
                // Non-network failures are all reported as the same generic `ExceptionError`.
                loadingLiveData.mutableError.value = e as? NetworkError
                    ?: ExceptionError(IllegalStateException("something wrong happened"))
            } finally {
                // Runs on success, failure and cancellation alike, so progress never stays stuck
                // at true.
                loadingLiveData.mutableInProgress.value = false
            }
        }
    }

    fun refreshRecords() {
        // The count shows 0 until the next tick replaces it with the repository's value.
        _freshRecordsCount.value = 0
        // Reports on `_loading` rather than `_records`, so refresh progress is kept apart from
        // first-load and paging progress.
        runWithLoading(_loading) {
            exportedRecordsRepository.requestExportedRecordsUpdateFromStart(FROM_START_RECORDS_COUNT)
        }
    }

    fun onPause() {
        resumed = false
    }

    fun onResume() {
        resumed = true
        // A first load happens only when the repository holds no records. A return to the screen
        // with cached data just turns the ticks back on.
        if (exportRepository.exportedRecordsAsStateFlow.value.isEmpty()) {
            runWithLoading(_records) {
                exportedRecordsRepository.requestExportedRecordsUpdateFromStart(FROM_START_RECORDS_COUNT)
            }
        }
    }

    fun onScrollSettled(itemsRange: IntRange) {
        // Only the most recent visible range is polled.
        scrollJob?.cancel()
        scrollJob = viewModelScope.launch {
            // A new tick cancels whatever refreshes from the previous tick are still running.
            clockTicks.collectLatest {
                _records.mutableValue.value?.let {
                    // Indices past the end are dropped. For example, range 3..5 over a 4-item list
                    // yields only item 3.
                    val visibleRecords = itemsRange.mapNotNull { index ->
                        it.getOrNull(index)
                    }
                    val needUpdateVisibleRecords = visibleRecords.filter { record ->
                        record.status in inProgressStatuses
                    }
                    for (record in needUpdateVisibleRecords) {
                        // `supervisorScope` waits for its child, so the selected records are
                        // refreshed one at a time within a tick.
                        supervisorScope {
                            launch {
                                // Refresh failures are only logged
                                try {
                                    // The returned record is not used here.
                                    exportRepository.getArchiveExportRecord(record.id)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    logger.error(e)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Polling stays stopped until the next `onScrollSettled`.
     */
    fun cancelScrollSettled() {
        scrollJob?.cancel()
    }

    suspend fun deleteRecord(id: String) {
        exportRepository.deleteExportedRecord(id)
    }

    fun loadNextRecordsPage() {
        runWithLoading(_records) {
            exportedRecordsRepository.requestExportedRecordsNextPage(FROM_START_RECORDS_COUNT)
        }
    }

    private val inProgressStatuses = setOf(ExportedRecordStatus.IN_QUEUE, ExportedRecordStatus.IN_PROGRESS)

    /**
     * The request runs when the returned `LiveData` is observed. It emits exactly one value: true
     * on success, false on any caught exception.
     */
    fun downloadRecord(recordId: String): LiveData<Boolean> = liveData(viewModelScope.coroutineContext) {
        try {
            archiveExportUseCase.requestExport(recordId)
            emit(true)
        } catch (e: Exception) {
            e.printStackTrace()
            logger.error(e)
            emit(false)
        }
    }

    init {
        viewModelScope.launch {
            // Bursts of updates are coalesced, and a list is posted only after 48 ms with no newer
            // one.
            exportedRecordsRepository.getRecordEntities().debounce(48).collect {
                _records.mutableValue.value = it
            }
        }
        viewModelScope.launch {
            clockTicks.collectLatest {
                try {
                    // If a read fails, the previous count is kept until a later tick succeeds.
                    _freshRecordsCount.value = exportedRecordsRepository.getFreshRecordsCount()
                } catch (e: Exception) {
                    e.printStackTrace()
                    logger.error(e)
                }
            }
        }
    }

    fun showRecordMenu(context: Context, id: String): Boolean {
        // Only records already present in the loaded list can be found.
        val record = records.value.value?.find { it.id == id }
        if (record == null) {
            logger.error("record not found")
            return false
        }
        // The player starts at the middle of the record. For example, start 1000 and end 3000 give
        // 2000.
        return PlayerLauncher("archive-export", get(), get())
            .withCameraId(record.cameraId)
            .withHighlightedRange(record.startTime, record.endTime)
            .withTime((record.startTime + record.endTime) / 2)
            .start(context)
    }
}
