/*
 * Pairs a recording mode with a flag saying whether it can be set.
 */
package app.archive

import com.zentarix.client.common.model.RecordingMode

data class ArchiveRecordingEntity(
    val mode: RecordingMode,
    val isAvailableForSetOperation: Boolean,
)
