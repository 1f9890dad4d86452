/*
 * Pairs a camera's current cloud archive mode with its selectable modes; `in` checks only the
 * available list.
 */
package com.zentarix.sdk.network.data.v5

public data class CameraCloudArchiveModeOptions(
    val current: CloudArchiveMode?,
    val available: List<CloudArchiveMode>
) {
    operator fun contains(other: CloudArchiveMode): Boolean = available.contains(other)
}
