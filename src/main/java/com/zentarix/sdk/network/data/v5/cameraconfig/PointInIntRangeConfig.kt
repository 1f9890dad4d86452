/*
 * An integer setting with its allowed range, optional step and state.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

data class PointInIntRangeConfig(
    val chosenPoint: Int,
    val range: IntRange,
    val granularity: Int?,
    val state: CameraConfigState,
)
