/*
 * Turns a config/state pair into a CameraBooleanConfig, or null when the pair is missing or its
 * value is not a Boolean.
 */
@file:JvmName("CameraBooleanConfigKt")

package com.zentarix.sdk.network.data.v5.cameraconfig

internal fun Pair<CameraConfig, CameraConfigState>?.asCameraBooleanConfig(): CameraBooleanConfig? {
    val config = this?.first?.value as? Boolean
    return if (this != null && config != null) {
        CameraBooleanConfig(
            isEnabled = config,
            state = this.second,
        )
    } else null
}
