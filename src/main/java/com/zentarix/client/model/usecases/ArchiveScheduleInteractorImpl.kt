/*
 * Converts a camera's cloud-archive recording schedule between the network model and per-day lists
 * of RecordingDayScheduleEntity, and writes edited schedules back. On read, recordingScheduleState
 * checks that the user may see the schedule, then toArchiveRecordingState parses each weekday.
 * Each day's "HH:mm:ss" strings become millisecond ranges parsed in the device time zone. Gaps are
 * filled with the default mode and same-mode neighbours are merged. Every write path (add, copy,
 * set) ends in setCameraRecordingScheduleInternal. It re-reads the camera, overlays the changed
 * days on the current ones, formats them back to strings, sends the result and then updates the
 * cached camera.
 */
package com.zentarix.client.model.usecases

import app.archive.RecordingDayScheduleEntity
import app.archive.RecordingScheduleState
import app.archive.RecordingScheduleState.RecordingScheduleEmpty
import app.archive.RecordingScheduleState.RecordingScheduleEntity
import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CameraCloudArchiveModeOptions
import com.zentarix.sdk.network.data.v5.isCloudArchiveActive
import com.zentarix.sdk.network.data.v5.CloudArchiveMode
import com.zentarix.sdk.network.data.v5.DaySchedule
import com.zentarix.sdk.network.data.v5.IntervalScheduleValueWrapper
import com.zentarix.sdk.network.data.v5.RecordingDayScheduleInterval
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.RecordingScheduleInterval
import com.zentarix.sdk.network.data.v5.RecordingScheduleMode
import com.zentarix.sdk.network.data.v5.ScheduleDataType
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.client.model.data.AppUserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import settings.CameraRecordingScheduleRepository
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@Suppress("TooManyFunctions")
class ArchiveScheduleInteractorImpl :
    CameraRecordingScheduleRepository,
    KoinComponent {

    private val camerasProvider: CamerasProvider by inject()
    private val userRepository: AppUserRepository by inject()

    /**
     * Ranges are inclusive at one-second granularity, so adjacent entities are exactly this 1000
     * ms apart (e.g. one ends 08:59:59, the next starts 09:00:00).
     */
    private val oneSecond = TimeUnit.SECONDS.toMillis(1)

    /**
     * Максимальная длительность дня в мс
     */
    private val dayInMillis = TimeUnit.DAYS.toMillis(1) - oneSecond

    /**
     * mapOf keeps insertion order, so iteration runs MON to SUN. A day with no data maps to null,
     * which the parser turns into a whole-day default entry.
     */
    private fun asScheduleMap(schedule: RecordingSchedule): Map<WeekDay, List<DaySchedule>?> = mapOf(
        WeekDay.MON to schedule.mondaySchedule,
        WeekDay.TUE to schedule.tuesdaySchedule,
        WeekDay.WED to schedule.wednesdaySchedule,
        WeekDay.THU to schedule.thursdaySchedule,
        WeekDay.FRI to schedule.fridaySchedule,
        WeekDay.SAT to schedule.saturdaySchedule,
        WeekDay.SUN to schedule.sundaySchedule,
    )

    /**
     * Cuts the closed range [looseRequestFrom, looseRequestTo] out of a day list. Partial overlaps
     * are trimmed, fully covered items are removed, and an item containing the range is split in
     * two. Example: item 08:00–12:00 and range 09:00–10:00 leave 08:00–08:59:59 and
     * 10:00:01–12:00. Iterating from the end means inserts and removals at the current index never
     * shift items still to be visited.
     */
    private fun createGapInSchedule(list: MutableList<RecordingDayScheduleEntity>, looseRequestFrom: Long, looseRequestTo: Long) {
        val addedRange = looseRequestFrom..looseRequestTo
        for (iterator in list.lastIndex.downTo(0)) {
            val item = list[iterator]
            val itemRange = item.fromMillis..item.toMillisInclusive

            var itemsCoveredWithNewInterval = false
            if (looseRequestTo in itemRange || item.toMillisInclusive in addedRange) {
                list.removeAt(iterator)
                if (item.fromMillis < looseRequestFrom) {
                    // The left remainder goes back at the same index. The flag tells the
                    // right-remainder insert below to go one slot after it.
                    list.add(iterator, item.copy(toMillisInclusive = looseRequestFrom - oneSecond))
                    itemsCoveredWithNewInterval = true
                }
            }
            if (looseRequestFrom in itemRange || item.fromMillis in addedRange) {
                list.remove(item)
                if (item.toMillisInclusive > looseRequestTo) {
                    list.add(if (itemsCoveredWithNewInterval) iterator + 1 else iterator, item.copy(fromMillis = looseRequestTo + oneSecond))
                }
            }
        }
    }

    /**
     * Only an active archive in ON_SCHEDULE mode, viewed by the owner or a holder of ADMIN
     * permission, yields a schedule. A null isCloudArchiveActive or a missing recordingSchedule
     * also gives RecordingScheduleEmpty.
     */
    internal fun recordingScheduleState(camera: Camera): RecordingScheduleState {
        return if (camera.isCloudArchiveActive == true &&
            camera.cloudArchiveMode.current == CloudArchiveMode.ON_SCHEDULE &&
            (camera.owner == userRepository.api5User?.id || camera.permissions.contains(CameraPermissionTypes.ADMIN.value))
        ) {
            camera.recordingSchedule?.toArchiveRecordingState(camera.cloudArchiveMode)
                ?: RecordingScheduleEmpty
        } else {
            RecordingScheduleEmpty
        }
    }

    /**
     * Returns list of supported archive modes
     */
    private fun getSupportedArchiveScheduleModes(cloudArchiveMode: CameraCloudArchiveModeOptions): List<MotionMode> {
        // The output order is always OFF, DETECTION, CONTINUOUS, whatever order `available` uses.
        // MANUAL_ONLY is shown to the UI as OFF.
        val result = mutableListOf<MotionMode>()
        val availableArchiveModes = cloudArchiveMode.available
        if (availableArchiveModes.contains(CloudArchiveMode.MANUAL_ONLY)) {
            result.add(MotionMode.OFF)
        }
        if (availableArchiveModes.contains(CloudArchiveMode.DETECTION)) {
            result.add(MotionMode.DETECTION)
        }
        if (availableArchiveModes.contains(CloudArchiveMode.CONTINUOUS)) {
            result.add(MotionMode.CONTINUOUS)
        }
        return result
    }

    override suspend fun getCameraRecordingScheduleState(cameraId: String): RecordingScheduleState {
        return recordingScheduleState(getCamera(cameraId))
    }

    /**
     * Re-evaluates the same access gating each time the camera flow emits, so losing ADMIN or
     * leaving ON_SCHEDULE turns the state into RecordingScheduleEmpty.
     */
    override fun getCameraArchiveModeAsStateFlow(cameraId: String): Flow<RecordingScheduleState> =
        camerasProvider.getCameraFlow(cameraId).map { recordingScheduleState(it) }

    override suspend fun addToCameraRecordingSchedule(
        cameraId: String,
        weekDay: WeekDay,
        newScheduleEntity: RecordingDayScheduleEntity,
    ) {
        // Throws if the camera has no recording schedule. The parsed day always covers the full
        // day, so the gap below plus the new entity keep that coverage.
        val recordingSchedule = getCamera(cameraId).recordingSchedule!!
        val daysSchedule = recordingSchedule.toArchiveRecordingState(getCamera(cameraId).cloudArchiveMode)
            .weekSchedule.getValue(weekDay).toMutableList()
        createGapInSchedule(daysSchedule, newScheduleEntity.fromMillis, newScheduleEntity.toMillisInclusive)
        // Inserts after the last entity that ends before the new one. Example: after cutting
        // 12:00–13:00 from [00:00–07:59:59, 08:00–23:59:59], index 1 (08:00–11:59:59) is the last
        // match, so the position is 2. With no match the position is 0.
        val position = daysSchedule.indexOfLast { it.toMillisInclusive < newScheduleEntity.toMillisInclusive }
            .takeIf { it != -1 }?.let { it + 1 } ?: 0
        daysSchedule.add(position, newScheduleEntity)
        val nextEntity = if (position != daysSchedule.lastIndex) {
            daysSchedule[position + 1]
        } else {
            null
        }
        val prevEntity = if (position != 0) {
            daysSchedule[position - 1]
        } else {
            null
        }

        var newItemEntity = newScheduleEntity
        // A neighbour with the same mode is fused using merge, which takes the outer bounds. When
        // both neighbours match, the previous one is merged with the already merged result, giving
        // a single entity.
        if (nextEntity != null && newScheduleEntity.mode == nextEntity.mode) {
            daysSchedule.remove(newScheduleEntity)
            daysSchedule.remove(nextEntity)
            newItemEntity = merge(newScheduleEntity, nextEntity)
            daysSchedule.add(newItemEntity)
        }
        if (prevEntity != null && newScheduleEntity.mode == prevEntity.mode) {
            daysSchedule.remove(newItemEntity)
            daysSchedule.remove(prevEntity)
            daysSchedule.add(merge(newItemEntity, prevEntity))
        }
        setCameraRecordingSchedule(cameraId, weekDay, daysSchedule)
    }

    /**
     * Every target day receives the same entity list as the source day. Days not in `to` are
     * re-sent unchanged, and an empty `to` still resends the whole week.
     */
    override suspend fun copySchedule(cameraId: String, from: WeekDay, to: List<WeekDay>) {
        val recordingSchedule = getCamera(cameraId).recordingSchedule!!
        val fromSchedule = recordingSchedule.toArchiveRecordingState(getCamera(cameraId).cloudArchiveMode)
            .weekSchedule.getValue(from)
        setCameraRecordingScheduleInternal(cameraId, to.map { it to fromSchedule }.toMap())
    }

    override suspend fun setCameraRecordingSchedule(cameraId: String, schedule: Map<WeekDay, List<RecordingDayScheduleEntity>>) {
        return setCameraRecordingScheduleInternal(cameraId, schedule)
    }

    suspend fun setCameraRecordingSchedule(cameraId: String, weekDay: WeekDay, newSchedule: List<RecordingDayScheduleEntity>) {
        setCameraRecordingScheduleInternal(cameraId, mapOf(weekDay to newSchedule))
    }

    /**
     * associateWith collapses duplicate weekdays, so each day is written once.
     */
    override suspend fun setCameraRecordingSchedule(cameraId: String, weekDays: List<WeekDay>, newSchedule: List<RecordingDayScheduleEntity>) {
        weekDays.associateWith { newSchedule }.let {
            setCameraRecordingSchedule(cameraId, it)
        }
    }

    private suspend fun getCamera(cameraId: String): Camera {
        return camerasProvider.getOrFetchCamera(cameraId)
    }

    @Suppress("UNCHECKED_CAST")
    private fun RecordingSchedule.toArchiveRecordingState(cloudArchiveMode: CameraCloudArchiveModeOptions): RecordingScheduleEntity {
        val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // Without an explicit dataType, a RecordingScheduleInterval instance is read as INTERVAL
        // and anything else as TIMESTAMP. A missing defaultMode becomes OFF.
        val dataType = this.dataType
            ?: if (this is RecordingScheduleInterval) ScheduleDataType.INTERVAL else ScheduleDataType.TIMESTAMP
        val modeEntity = this.defaultMode?.run(::toRecordingScheduleModeEntity) ?: MotionMode.OFF
        val allSupportedArchiveScheduleModes: List<MotionMode> = getSupportedArchiveScheduleModes(cloudArchiveMode)
        val scheduleMap = asScheduleMap(this)
        val scheduleListMap = scheduleMap.mapValues {
            when (dataType) {
                ScheduleDataType.INTERVAL -> {
                    (it.value as List<RecordingDayScheduleInterval>?).toRecordingDayScheduleEntityList(
                        deviceTimeZoneDateFormat = dateFormat,
                        defaultMode = modeEntity,
                    )
                }
                else -> {
                    // For non-interval data the per-day lists are ignored, and each day becomes
                    // one whole-day entry in the default mode.
                    getDayScheduleForAllDay(modeEntity)
                }
            }
        }
        return RecordingScheduleEntity(
            supportedModes = allSupportedArchiveScheduleModes,
            weekSchedule = scheduleListMap,
        )
    }

    private fun List<RecordingDayScheduleInterval>?.toRecordingDayScheduleEntityList(
        deviceTimeZoneDateFormat: DateFormat,
        defaultMode: MotionMode,
    ): List<RecordingDayScheduleEntity> {
        // A missing or empty day means the whole day uses the default mode.
        if (isNullOrEmpty()) {
            return getDayScheduleForAllDay(defaultMode)
        }
        return map {
            RecordingDayScheduleEntity(
                fromMillis = deviceTimeZoneDateFormat.parse(it.startTime)!!.time,
                toMillisInclusive = deviceTimeZoneDateFormat.parse(it.endTime)!!.time,
                mode = it.mode.run(::toRecordingScheduleModeEntity),
            )
        }.toMutableList().apply {
            // Sorting by start time is required before padding. Padding and gap filling rely on
            // first/last being the earliest/latest.
            sortBy { it.fromMillis }
            if (first().fromMillis != getStartOfDayInDeviceTimeZone()) { // Fill from the start of the day with the default mode
                add(0, RecordingDayScheduleEntity(getStartOfDayInDeviceTimeZone(), first().fromMillis - oneSecond, defaultMode))
            }
            if (last().toMillisInclusive != endOfDayInDeviceTimeZone) { // Fill up to the end of the day with the default mode
                add(RecordingDayScheduleEntity(last().toMillisInclusive + oneSecond, endOfDayInDeviceTimeZone, defaultMode))
            }

            for (i in lastIndex downTo 1) {
                val currentItem = this[i]
                val previousItem = this[i - 1]
                // Neighbours count as contiguous when the previous end is exactly one second
                // before, or equal to, the next start. Otherwise the hole is filled with the
                // default mode. Example: 08:00–09:00 and 10:00–11:00 get 09:00:01–09:59:59
                // inserted.
                if (previousItem.toMillisInclusive != currentItem.fromMillis - oneSecond && previousItem.toMillisInclusive != currentItem.fromMillis
                ) {
                    add(i, RecordingDayScheduleEntity(previousItem.toMillisInclusive + oneSecond, currentItem.fromMillis - oneSecond, defaultMode))
                }
            }

            // Walking downwards lets a merged item be compared with its own predecessor next, so
            // runs of three or more same-mode entities collapse into one.
            for (index in lastIndex downTo 1) { // Merge neighbours
                val currentItem = this[index]
                val previousItem = this[index - 1]
                if (currentItem.mode == previousItem.mode) {
                    removeAt(index)
                    removeAt(index - 1)
                    add(index - 1, merge(currentItem, previousItem))
                }
            }
        }
    }

    /**
     * At UTC+3 this gives 86 399 000 − 10 800 000 = 75 599 000 ms, which formats as 23:59:59
     * locally. The offset is sampled once when the instance is created, while the start-of-day
     * helpers read the zone on each call.
     */
    private val endOfDayInDeviceTimeZone = dayInMillis - TimeZone.getDefault().getOffset(dayInMillis)

    /**
     * Returns the smallest range covering both inputs and keeps self's mode. The inputs need not
     * touch.
     */
    private fun merge(self: RecordingDayScheduleEntity, with: RecordingDayScheduleEntity): RecordingDayScheduleEntity {
        return self.copy(fromMillis = minOf(self.fromMillis, with.fromMillis), toMillisInclusive = maxOf(self.toMillisInclusive, with.toMillisInclusive))
    }

    private fun getStartOfDayInDeviceTimeZone(): Long {
        return 0L - TimeZone.getDefault().getOffset(0L)
    }

    private suspend fun setCameraRecordingScheduleInternal(
        cameraId: String,
        schedule: Map<WeekDay, List<RecordingDayScheduleEntity>>,
    ) {
        val camera = getCamera(cameraId)
        // Throws if the camera has no schedule. Days absent from `schedule` are re-serialized from
        // their parsed form, so they are sent gap-filled and merged.
        val currentSchedule = camera.recordingSchedule!!
        val currentEntitySchedule = currentSchedule.toArchiveRecordingState(getCamera(cameraId).cloudArchiveMode)
        val newWeekSchedule = currentEntitySchedule.weekSchedule.mapValues {
            (schedule[it.key] ?: it.value).toRecordingScheduleInterval()
        }

        // The result is always interval-typed, even if the current schedule was TIMESTAMP.
        // Timezone and defaultMode are carried over unchanged.
        val newScheduleSettings = RecordingScheduleInterval(
            timezone = currentSchedule.timezone,
            defaultMode = currentSchedule.defaultMode,
            mondaySchedule = newWeekSchedule.getValue(WeekDay.MON),
            tuesdaySchedule = newWeekSchedule.getValue(WeekDay.TUE),
            wednesdaySchedule = newWeekSchedule.getValue(WeekDay.WED),
            thursdaySchedule = newWeekSchedule.getValue(WeekDay.THU),
            fridaySchedule = newWeekSchedule.getValue(WeekDay.FRI),
            saturdaySchedule = newWeekSchedule.getValue(WeekDay.SAT),
            sundaySchedule = newWeekSchedule.getValue(WeekDay.SUN),
        )

        // Throws if api5Service is null. Because the request comes first, a failing request leaves
        // the cached camera untouched.
        get<ZentarixNetworkSdk>()
            .api5Service!!
            .configureCameraRecordingSchedule(cameraId, newScheduleSettings)
            .executeAsync()

        // Stores the new schedule locally first so flows see it at once, then asks the provider to
        // refresh the camera.
        camerasProvider.setCamera(camera.copy(recordingSchedule = newScheduleSettings))
        camerasProvider.refreshCamera(cameraId)
    }

    private fun List<RecordingDayScheduleEntity>.toRecordingScheduleInterval(): List<RecordingDayScheduleInterval> {
        // Formats in the device time zone, the inverse of the parsing in toArchiveRecordingState.
        // For example, −10 800 000 ms at UTC+3 becomes "00:00:00".
        val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return map {
            RecordingDayScheduleInterval(
                startTime = dateFormat.format(it.fromMillis),
                endTime = dateFormat.format(it.toMillisInclusive),
                value = IntervalScheduleValueWrapper(
                    mode = toRecordingScheduleMode(it.mode),
                ),
            )
        }
    }

    /**
     * Produces one entity spanning local 00:00:00 to 23:59:59, using the same offset scheme as
     * parsing.
     */
    private fun getDayScheduleForAllDay(mode: MotionMode): List<RecordingDayScheduleEntity> {
        val timeZone = TimeZone.getDefault()
        return listOf(
            RecordingDayScheduleEntity(
                fromMillis = 0L - timeZone.getOffset(0L),
                toMillisInclusive = dayInMillis - timeZone.getOffset(dayInMillis),
                mode = mode,
            ),
        )
    }

    private fun toRecordingScheduleModeEntity(mode: RecordingScheduleMode): MotionMode {
        return when (mode) {
            RecordingScheduleMode.OFF -> MotionMode.OFF
            // Both OFF and MANUAL_ONLY become OFF. Since OFF is written back as MANUAL_ONLY, a
            // saved OFF interval returns as MANUAL_ONLY.
            RecordingScheduleMode.MANUAL_ONLY -> MotionMode.OFF
            RecordingScheduleMode.DETECTION -> MotionMode.DETECTION
            RecordingScheduleMode.CONTINUOUS -> MotionMode.CONTINUOUS
        }
    }

    private fun toRecordingScheduleMode(mode: MotionMode): RecordingScheduleMode {
        return when (mode) {
            MotionMode.OFF -> RecordingScheduleMode.MANUAL_ONLY
            MotionMode.DETECTION -> RecordingScheduleMode.DETECTION
            MotionMode.CONTINUOUS -> RecordingScheduleMode.CONTINUOUS
        }
    }

}
