/*
 * Exposes one stream parameter's allowed values, current and last known values, and sync state,
 * and builds update patches under the key it was read from.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

class StreamParameterConfig<T>(
    val streamType: StreamConfigType,
    val parameterType: StreamParameterConfigType,
    private val config: RangeConfig<T>,
) {
    val range: kotlin.collections.List<T>
        get() = config.range

    val lastKnownValue: T?
        get() = config.lastKnownValue

    val state: CameraConfigState
        get() = config.state

    val value: T?
        get() = config.value

    fun createPatch(newValue: T & Any): Map<String, Any> {
        // Throws IllegalArgumentException for any value outside range, so an empty range rejects
        // every value.
        require(range.contains(newValue)) { "Value should be one of $range" }
        return createPatch(getKey(streamType, parameterType), newValue)
    }
}
