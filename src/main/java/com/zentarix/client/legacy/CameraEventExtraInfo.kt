/*
 * Groups a required event object name with optional event info and camera name into one value
 * compared field by field.
 */
package com.zentarix.client.legacy

data class CameraEventExtraInfo(
    val eventInfo: String?,
    val eventObjectName: String,
    val cameraName: String?
)
