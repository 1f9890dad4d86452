/*
 * Shared helpers: parseSyncable returns an entry together with its non-null state, createPatch
 * builds a one-key map, and numberToInt turns a raw config number into an Int.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

internal fun Map<String, CameraConfig>.parseSyncable(key: String): Pair<CameraConfig, CameraConfigState>? {
    return this[key]?.let { syncableConfig ->
        syncableConfig.state?.let { state ->
            Pair(syncableConfig, state)
        }
    }
}

internal fun createPatch(key: String, value: Any): Map<String, Any> {
    return mapOf(key to value)
}

internal fun numberToInt(value: Any?): Int? {
    // Only a Double converts, and it truncates, so 2.9 gives 2. An Int or any other type gives
    // null.
    return (value as? Double)?.toInt()
}

@JvmName("parseSyncableOf")
internal fun parseSyncable(configs: Map<String, CameraConfig>, key: String): Pair<CameraConfig, CameraConfigState>? =
    configs.parseSyncable(key)

@JvmName("numberToIntOf")
internal fun Any?.numberToInt(): Int? = numberToInt(this)
