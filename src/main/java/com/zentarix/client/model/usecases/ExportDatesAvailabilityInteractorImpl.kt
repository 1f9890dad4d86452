/*
 * Builds a map from day start timestamps to whether a camera's archive can be exported on that
 * day. It loads the camera through the cameras provider and reads its cloud and local archive
 * flags. Those flags pick one of several paths: every day false when no archive is active,
 * positive per-day record counts when cloud archive is on or local archive is unlimited, or, for a
 * limited local archive, a check of the retention window against the requested dates and the
 * records inside that window.
 */
package com.zentarix.client.model.usecases

import app.archive.ArchiveRecordsRequest
import app.text.isDatesNearby
import app.text.startOfDay
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v5.hasLocalArchiveLimit
import com.zentarix.sdk.network.data.v5.isCloudArchiveActive
import com.zentarix.sdk.network.data.v5.isLocalArchiveActive
import com.zentarix.sdk.network.data.v5.localArchiveDuration
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.ExportDatesAvailabilityInteractor
import java.util.concurrent.TimeUnit

class ExportDatesAvailabilityInteractorImpl : ExportDatesAvailabilityInteractor, KoinComponent {

    private val archiveCalendarRepository: settings.ArchiveCalendarRepository by inject()
    private val archiveRecordsRepository: com.zentarix.client.model.data.ArchiveRecordsRepository by inject()
    private val camerasProvider: CamerasProvider by inject()

    override suspend fun getArchiveCalendar(
        cameraId: String,
        startDate: Long,
        endDate: Long
    ): Map<Long, Boolean> {

        // Both checks throw IllegalStateException: endDate must be strictly after startDate and
        // must not be in the future.
        check(endDate > startDate) { "startDate $startDate cannot be bigger then endDate $endDate" }
        check(System.currentTimeMillis() >= endDate) { "end date $endDate is in future" }

        val camera = camerasProvider.getOrFetchCamera(cameraId)
        val localArchiveActive = camera.isLocalArchiveActive
        val cloudArchiveActive = camera.isCloudArchiveActive == true
        val hasLocalArchiveLimit = camera.hasLocalArchiveLimit == true

        // The comparison with false means a null local flag does not take this path. The range is
        // inclusive, so a start and end three days apart yield four keys, each false.
        if (!cloudArchiveActive && localArchiveActive == false && hasLocalArchiveLimit) {
            // No active archive: every day of the period is unavailable
            return (startDate.startOfDay()..endDate.startOfDay() step TimeUnit.DAYS.toMillis(1))
                .map { it to false }.toMap()
        }

        val availabilityCalendar = archiveCalendarRepository.getArchiveCalendar(cameraId, startDate, endDate)
        check(availabilityCalendar.isNotEmpty())  { "availabilityCalendar is empty, this should not happen" }

        // Days with a positive record count in the calendar are marked available; zero or negative
        // counts are not.
        if (cloudArchiveActive || !hasLocalArchiveLimit) {
            return availabilityCalendar.mapValues { (it.value > 0) }
        }

        val currentTimestamp = System.currentTimeMillis()
        // A null duration counts as zero, so the window start becomes the current time.
        val archiveDuration = camera.localArchiveDuration ?: 0L
        val archiveStartTimestamp = currentTimestamp - archiveDuration
        val isExportAvailable = isDatesNearby(archiveStartTimestamp, endDate)

        if (!isExportAvailable) {
            return availabilityCalendar.mapValues { false }
        }

        val archiveAvailability =
            archiveRecordsRepository.getArchiveRecords(ArchiveRecordsRequest(cameraId, archiveStartTimestamp, currentTimestamp))
        // One available record anywhere in the window is enough to allow playback for every
        // qualifying day.
        val isPlaybackAllowed = archiveAvailability.records.any { it.isAvailable == true }
        return availabilityCalendar.mapValues { (days, _) ->
            isPlaybackAllowed && (isDatesNearby(archiveStartTimestamp, days) || isDatesNearby(currentTimestamp, days))
        }
    }
}
