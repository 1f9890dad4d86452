/*
 * Maps the value, last known value and range through one mapper into a RangeConfig.
 */
@file:JvmName("RangeConfigKt")

package com.zentarix.sdk.network.data.v5.cameraconfig

internal fun <T> Pair<CameraConfig, CameraConfigState>.transformToRangeConfig(
    mapper: (Any?) -> T?
): RangeConfig<T>? {
    // Returns null when the value maps to null or the range is absent.
    return RangeConfig(
        value = mapper(this.first.value) ?: return null,
        lastKnownValue = mapper(this.first.lastKnownValue),
        range = this.first.range?.mapNotNull(mapper) ?: return null,
        state = this.second,
    )
}
