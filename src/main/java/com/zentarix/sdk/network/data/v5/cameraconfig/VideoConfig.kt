package com.zentarix.sdk.network.data.v5.cameraconfig

/** Data mapper from [StreamConfigType] and [StreamParameterConfigType] to key at camera config.*/
internal fun getKey(streamType: StreamConfigType, parameterType: StreamParameterConfigType) =
    "streams/${streamType.index}/${parameterType.path}"

/** Data mapper from a raw config value of type [String] to resolution. */
internal fun mapToString(value: Any?): String? {
    // A non-null value that is not a String throws ClassCastException.
    return value as String?
}

/** Data mapper from a raw config value of type [Number] to [Int]. */
internal fun mapToInt(value: Any?): Int? {
    // Accepts any Number and truncates 7.9 to 7; a non-Number throws ClassCastException.
    return (value as Number?)?.toInt()
}
