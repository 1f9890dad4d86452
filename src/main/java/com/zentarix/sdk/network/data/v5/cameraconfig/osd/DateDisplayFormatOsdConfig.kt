/*
 * The date OSD format setting: the chosen format, the formats offered and the sync state, exposed
 * under their own names.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.osd

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

/**
 * The date format shown (config) and the formats the camera offers (range).
 */
class DateDisplayFormatOsdConfig(
    config: String,
    range: List<String>,
    val syncState: CameraConfigState
) {
    val chosenFormat: String = config

    val formats: List<String> = range
}
