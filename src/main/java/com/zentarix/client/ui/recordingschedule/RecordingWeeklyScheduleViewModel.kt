/*
 * Loads one camera's weekly recording schedule, turns each day's slots into whole-minute
 * ScheduleCut ranges for the screen, and lets the user reset days to one all-day detection slot,
 * undo that reset, or copy a day to other days. Screen state comes from a one-off load in init and
 * then from the repository's state flow, both passed through mapScheduleState. Reset and undo
 * share scheduleJob, so starting one cancels the other. Undo needs savedSchedule, which only a
 * reset stores. Their progress, results and errors go through scheduleEvents, while auto update is
 * enabled in init and disabled in onCleared.
 */
package com.zentarix.client.ui.recordingschedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.archive.RecordingDayScheduleEntity
import app.archive.RecordingScheduleState
import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.livedata.MutableAsyncLiveData
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.AutoUpdateController
import settings.CameraRecordingScheduleRepository
import app.text.TimeUtils
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.min

class RecordingWeeklyScheduleViewModel(private val cameraId: String) : ViewModel(), KoinComponent {
    private val scheduleRepository by inject<CameraRecordingScheduleRepository>()
    private val cameraStore by inject<CamerasProvider>()
    /**
     * Logger that both exception handlers write every caught exception to.
     */
    private val preferences by inject<Logger>()
    private val autoUpdateController by inject<AutoUpdateController>()

    private val mutableScreenState = MutableLiveData<ScheduleState>()
    val screenState: LiveData<ScheduleState> = mutableScreenState

    private val scheduleEvents = MutableAsyncLiveData<ScheduleResetState>()
    val loading = scheduleEvents.inProgress

    val events: LiveData<ScheduleResetState> = scheduleEvents.value
    val errors = scheduleEvents.error

    private var scheduleJob: Job? = null
    /**
     * Whole week as read just before the last reset; stored before the reset write, so it survives
     * even if that write fails.
     */
    private var savedSchedule: Map<WeekDay, List<RecordingDayScheduleEntity>>? = null

    init {
        loadScreenDataInitially()

        // listen to model updates
        viewModelScope.launch {
            // collectLatest means each new repository state replaces the screen state, including
            // after reset, undo or copy.
            scheduleRepository.getCameraArchiveModeAsStateFlow(cameraId).collectLatest { data ->
                mutableScreenState.value = mapScheduleState(data)
            }
        }

        // Enables auto update for this camera; onCleared disables it again.
        AutoUpdateController.AutoUpdateControllerDefaults.setAutoUpdateEnabledDefault(autoUpdateController, cameraId, 0L, 2, null)
    }

    private fun loadScreenDataInitially() {
        // Only init calls this, while the state is still null, so it always yields Loading there.
        mutableScreenState.value = if (mutableScreenState.value != null && cameraStore.getCamera(cameraId) != null) {
            ScheduleState.Saving
        } else ScheduleState.Loading

        viewModelScope.launch {
            try {
                val scheduleData = scheduleRepository.getCameraRecordingScheduleState(cameraId)

                mutableScreenState.value = mapScheduleState(scheduleData)
            } catch (e: NetworkError) {
                mutableScreenState.value = ScheduleState.Idle
            }
        }
    }

    fun resetSchedule(forDays: List<WeekDay>) {
        scheduleJob?.cancel()
        scheduleJob = viewModelScope.launch(exceptionHandler) {
            scheduleEvents.setInProgress(true)
            try {
                // Reads fresh repository data rather than screen state, then writes one DETECTION
                // slot per chosen day, from 0 to 86,399,999 ms (one ms before midnight), each
                // passed through TimeUtils.fromZoneMillis with the default zone.
                val scheduleData = scheduleRepository.getCameraRecordingScheduleState(cameraId)

                // If the repository returns RecordingScheduleEmpty, this cast throws, and
                // exceptionHandler reports it as an ExceptionError.
                savedSchedule = (scheduleData as RecordingScheduleState.RecordingScheduleEntity).weekSchedule

                // actual reset
                scheduleRepository.setCameraRecordingSchedule(
                    cameraId, forDays, listOf(
                        RecordingDayScheduleEntity(
                            TimeUtils.fromZoneMillis(0L, TimeZone.getDefault()),
                            TimeUtils.fromZoneMillis(TimeUnit.DAYS.toMillis(1) - 1, TimeZone.getDefault()),
                            MotionMode.DETECTION
                        )
                    )
                )
                scheduleEvents.setValue(ScheduleResetState.ScheduleResetSucceed(forDays))
            } finally {
                // Runs on success, failure and cancellation, so progress never stays on.
                scheduleEvents.setInProgress(false)
            }
        }
    }

    fun clearEvent() {
        // Clears only the error; dismissEvent clears the value.
        scheduleEvents.setError(null)
    }

    fun dismissEvent() {
        scheduleEvents.setValue(null)
    }

    fun undoResetSchedule() {
        // Throws IllegalStateException in the caller, before any job starts, if no reset has
        // stored a schedule.
        checkNotNull(savedSchedule) { "no schedule reset done to undo it" }
        scheduleJob?.cancel()
        scheduleJob = viewModelScope.launch(exceptionHandler) {
            scheduleEvents.setInProgress(true)
            try {
                // Writes back the whole saved week, not only the days that were reset.
                scheduleRepository.setCameraRecordingSchedule(cameraId, savedSchedule!!)
                scheduleEvents.setValue(ScheduleResetState.ScheduleResetIdle)
            } finally {
                scheduleEvents.setInProgress(false)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        autoUpdateController.setAutoUpdateDisabled(cameraId)
    }

    fun cancelScheduleJob() {
        // The cancelled job's finally still clears progress, and exceptionHandler logs the
        // cancellation without raising an error.
        scheduleJob?.cancel()
    }

    /**
     * Its own handler only logs, so copy failures never reach errors; the Job is returned and is
     * not held in scheduleJob, so resets do not cancel it.
     */
    fun copySchedule(from: WeekDay, to: List<WeekDay>) = viewModelScope.launch(
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                preferences.log(exception)
            }
        }) {
        scheduleRepository.copySchedule(cameraId, from, to)
    }

    /**
     * Empty maps to Failed; otherwise each day's slots become minute ranges in the default time
     * zone, keeping supportedModes.
     */
    private fun mapScheduleState(scheduleState: RecordingScheduleState): ScheduleState {
        return when (scheduleState) {
            is RecordingScheduleState.RecordingScheduleEmpty -> ScheduleState.Failed
            is RecordingScheduleState.RecordingScheduleEntity -> {
                val scheduleMaps = scheduleState.weekSchedule.mapValues { scheduleItem ->
                    mapDaySlots(scheduleItem.value, this@RecordingWeeklyScheduleViewModel, TimeZone.getDefault())
                }
                ScheduleState.ScheduleAvailable(scheduleState.supportedModes, scheduleMaps)
            }
        }
    }

    /**
     * Initialized after init runs, so init code must not launch with it. NetworkError is reported
     * as is, other exceptions are wrapped in ExceptionError, and cancellations are only logged.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (exception !is CancellationException) {
                scheduleEvents.setError(if (exception is NetworkError) exception else ExceptionError(exception))
            }
            preferences.log(exception)
        }
    }

    companion object {
        private fun mapDaySlots(slots: List<RecordingDayScheduleEntity>, vm: RecordingWeeklyScheduleViewModel, timezone: TimeZone): List<ScheduleCut> {
            return slots.map { toTimeSlot(it, vm, timezone) }
        }

        private fun toTimeSlot(i: RecordingDayScheduleEntity, vm: RecordingWeeklyScheduleViewModel, timezone: TimeZone): ScheduleCut {
            // Example: 09:00:30 is 32,430,000 ms; the remainder 30,000 reaches the threshold,
            // giving 32,460,000 ms, which is minute 541.
            val startMin = TimeUnit.MILLISECONDS.toMinutes(roundToNearestMinute(vm.shiftToZone(i.fromMillis, timezone))).toInt()
            val endMin = TimeUnit.MILLISECONDS.toMinutes(roundToNearestMinute(vm.shiftToZone(i.toMillisInclusive, timezone))).toInt()
            // 1439 is the last minute of the day. An end of 86,399,999 ms rounds up to minute 1440
            // and is clamped here. Start is not clamped.
            val maxEndMin = TimeUnit.DAYS.toMinutes(1).toInt() - 1 // to day end

            val endMind = min(maxEndMin, endMin)

            return ScheduleCut(i.mode, startMin, endMind)
        }

        /**
         * Rounds the time to a whole minute: a remainder of 30 seconds or more rounds up, a smaller one down.
         */
        private fun roundToNearestMinute(millis: Long): Long {
            val nearThreshold = TimeUnit.SECONDS.toMillis(30)
            val mil = TimeUnit.MINUTES.toMillis(1)
            val reminder = millis % mil
            val norm = millis / mil * mil
            // Kotlin division truncates toward zero, so a negative input has a negative remainder
            // and is never rounded up.
            return if (reminder != 0L && reminder >= nearThreshold) norm + TimeUnit.MINUTES.toMillis(1) else norm
        }
    }

    /**
     * Instance method, which is why the companion helpers take the view model as a parameter.
     */
    private fun shiftToZone(l: Long, timezone: TimeZone) = TimeUtils.toZoneMillis(l, timezone)
}
