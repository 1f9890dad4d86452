/*
 * Edits one camera's recording schedule for a single weekday and exposes that day's cuts. The
 * shared schedule state is projected into the modes and cuts of `weekDay`, and new entries go to
 * the repository. `addScheduleCut` runs unobserved, with failures only logged. `resetDaySchedule`
 * reports progress, success and errors through `uiEvents`. The UI calls `clearEvents` and
 * `resetCompletion` to clear the error and success values once it has handled them.
 */
package com.zentarix.client.ui.recordingschedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.archive.RecordingDayScheduleEntity
import app.livedata.MutableAsyncLiveData
import app.text.TimeUtils
import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.CameraRecordingScheduleRepository

class RecordingDayScheduleViewModel (
    private val cameraId: String,
    private val weekDay: WeekDay,
    liveData: LiveData<ScheduleState>
): ViewModel(), KoinComponent {

    companion object {
        /**
         * 1440 minutes in a day minus one gives 1439, the minute that starts at 23:59.
         */
        private val LAST_MINUTE_OF_DAY = TimeUnit.DAYS.toMinutes(1).toInt() - 1
    }

    /**
     * Holds only the reset job, so `cancelPendingJob` and a repeated reset can stop it; jobs from
     * `addScheduleCut` are not stored here.
     */
    private var scheduleJob: Job? = null

    private val recordingRepository: CameraRecordingScheduleRepository by inject()
    /**
     * Logger that the exception handler writes failures to.
     */
    private val archiveRepository: Logger by inject()

    private val exceptionHandler = ExceptionHandler()

    /**
     * Emits null whenever the shared state is not `ScheduleAvailable`, for example while loading.
     */
    private val daySchedule = liveData.map {
        when (it) {
            is ScheduleState.ScheduleAvailable -> DayScheduleWithModes(it.availableModes, it.schedule.getValue(weekDay))
            else -> null
        }
    }

    private val uiEvents = MutableAsyncLiveData<Unit>()
    val loading: LiveData<Boolean> = uiEvents.inProgress
    val errorEvents: LiveData<NetworkError> = uiEvents.error
    val successEvents: LiveData<Unit> = uiEvents.value

    /**
     * Installed only on `addScheduleCut` coroutines, so their failures never reach `loading` or
     * `errorEvents`.
     */
    private inner class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // just logging without UI change
            archiveRepository.error(exception)
        }
    }

    /**
     * Converts minute offsets into timestamps in `tz`. A cut ending at minute 1439 gets its end
     * from `TimeUtils.endOfDayTimeStamp`. Any other end has 1000 ms taken off the converted value.
     * For example, `toMinutesInclusive` 600 becomes 36,000,000 ms, is passed through
     * `fromZeroTimeStamp`, and then has 1000 ms subtracted.
     */
    private fun createScheduleEntry(cut: ScheduleCut, tz: TimeZone): RecordingDayScheduleEntity {
        return RecordingDayScheduleEntity(
            fromMillis = TimeUtils.fromZeroTimeStamp(TimeUnit.MINUTES.toMillis(cut.fromMinutes.toLong()), tz),
            toMillisInclusive = TimeUtils.fromZeroTimeStamp(TimeUnit.MINUTES.toMillis(cut.toMinutesInclusive.toLong()), tz).let {
                when (cut.toMinutesInclusive) {
                    LAST_MINUTE_OF_DAY -> TimeUtils.endOfDayTimeStamp(it)
                    else -> it - TimeUnit.SECONDS.toMillis(1)
                }
            },
            mode = cut.mode
        )
    }

    /**
     * Returns the launched `Job` so the caller can wait on it or cancel it.
     */
    fun addScheduleCut(newCut: ScheduleCut): Job {
        return viewModelScope.launch(exceptionHandler) {
            // The time zone is read when the coroutine runs, not when the view model is created.
            val tz = TimeZone.getDefault()
            recordingRepository.addToCameraRecordingSchedule(
                cameraId,
                weekDay,
                createScheduleEntry(newCut, tz)
            )
        }
    }

    fun cancelPendingJob() {
        scheduleJob?.cancel()
    }

    fun resetDaySchedule() {
        // Cancelling the previous reset first keeps at most one tracked reset running.
        scheduleJob?.cancel()
        scheduleJob = viewModelScope.launch {
            uiEvents.setInProgress(true)
            try {
                val tz = TimeZone.getDefault()
                // The whole day runs from offset 0 to 86,399,999 ms, one millisecond short of 24
                // hours, all in `DETECTION` mode.
                val fullDaySchedule = RecordingDayScheduleEntity(
                    fromMillis = TimeUtils.fromZeroTimeStamp(0, tz),
                    toMillisInclusive = TimeUtils.fromZeroTimeStamp(TimeUnit.DAYS.toMillis(1) - 1, tz),
                    mode = MotionMode.DETECTION
                )

                recordingRepository.addToCameraRecordingSchedule(cameraId, weekDay, fullDaySchedule)
                uiEvents.setValue(Unit)
            } catch (ex: Exception) {
                // Cancellation from `cancelPendingJob` or a newer reset is not shown as an error;
                // a `NetworkError` passes through as is, and any other exception is wrapped in
                // `ExceptionError`.
                if (ex !is CancellationException) uiEvents.setError(ex as? NetworkError ?: ExceptionError(ex))
            } finally {
                // Runs on success, failure and cancellation alike, so the loading indicator always
                // turns off.
                uiEvents.setInProgress(false)
            }
        }
    }

    /**
     * Clearing the error keeps an observer from showing the same error again.
     */
    fun clearEvents() {
        uiEvents.setError(null)
    }

    /**
     * Clearing the success value keeps a completed reset from being reported again.
     */
    fun resetCompletion() {
        uiEvents.setValue(null)
    }

    fun getDayScheduleLiveData(): LiveData<DayScheduleWithModes?> {
        return daySchedule
    }
}
