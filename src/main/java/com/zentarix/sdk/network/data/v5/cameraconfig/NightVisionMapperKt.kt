@file:JvmName("NightVisionMapperKt")

package com.zentarix.sdk.network.data.v5.cameraconfig

internal fun mapToNighVisionMode(value: Any?): NighVisionMode? {
    // A non-String value, an unknown mode name or null yields null.
    return (value as? String)?.let {
        runCatching { NighVisionMode.fromString(it) }.getOrNull()
    }
}
