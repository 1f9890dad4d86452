/*
 * The camera name OSD setting: the current text, the allowed length bounds and the sync state,
 * exposed as read-only properties.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.osd

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

/**
 * The camera name text shown, and the bounds of its length.
 */
class NameDisplayText(
    config: String,
    minLengthValue: Int,
    maxLengthValue: Int,
    val syncState: CameraConfigState
) {
    val currentText: String = config

    val minLength: Int = minLengthValue

    val maxLength: Int = maxLengthValue
}
