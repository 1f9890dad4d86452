@file:JvmName("NightVisionMapperKt")

package com.zentarix.sdk.network.data.v5.cameraconfig

internal fun mapToNighVisionMode(value: Any?): NighVisionMode? {
    // A non-String value throws ClassCastException; null yields null.
    return (value as String?)?.let {
        NighVisionMode.fromString(it)
    }
}
