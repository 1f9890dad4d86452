/*
 * Builds a PointInIntRangeConfig from a config/state pair, reading the range list as start, end
 * and optional granularity.
 */
@file:JvmName("PointInIntRangeConfigKt")

package com.zentarix.sdk.network.data.v5.cameraconfig

internal fun Pair<CameraConfig, CameraConfigState>?.asPointInIntRange(): PointInIntRangeConfig? {
    this ?: return null

    val value = this.first.value.numberToInt() ?: return null
    // Items that numberToInt rejects are dropped before the size check, and fewer than two left
    // gives null.
    val rangeList = this.first.range?.mapNotNull { it.numberToInt() }?.takeIf { it.size > 1 }
        ?: return null

    return PointInIntRangeConfig(
        chosenPoint = value,
        range = IntRange(
            start = rangeList[0],
            endInclusive = rangeList[1],
        ),
        granularity = rangeList.getOrNull(2),
        state = this.second
    )
}
