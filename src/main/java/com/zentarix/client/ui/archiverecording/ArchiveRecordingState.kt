/*
 * Closed set of archive recording screen states; the settings activity routes Disabled and
 * ServiceNotAvailable to their own screens and every other state, including Loading and Ready, to
 * the settings screen.
 */
package com.zentarix.client.ui.archiverecording

import app.archive.ArchiveRecordingEntity

sealed class ArchiveRecordingState {
    object Disabled : ArchiveRecordingState()

    data class DisplaySettings(
        val currentState: ArchiveRecordingEntity,
        val availableModes: List<ArchiveRecordingEntity>,
        val storePeriodDays: Int,
        val isManageAvailable: Boolean,
        val isModeChangeAvailable: Boolean,
    ) : ArchiveRecordingState()

    object Loading : ArchiveRecordingState()

    object Ready : ArchiveRecordingState()

    data class ServiceNotAvailable(val isManageAvailable: Boolean) : ArchiveRecordingState()
}
