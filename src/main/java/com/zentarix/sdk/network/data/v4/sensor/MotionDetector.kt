package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * Motion detector.
 *
 * @param [x]           Start x
 * @param [y]           Start y
 * @param [width]       Detector width
 * @param [height]      Detector height
 * @param [sensitivity] Sensitivity of motion detection
 */
data class MotionDetector(
    @SerializedName("enabled")
    val isEnabled: Boolean,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val sensitivity: MotionDetectorSensitivity,
)
