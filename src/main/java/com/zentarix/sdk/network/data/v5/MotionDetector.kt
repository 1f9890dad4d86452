/*
 * Gson model of motion detector settings: an enabled flag, a region given by x, y, width and
 * height, and a MotionDetectorSensitivity level.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class MotionDetector(

    @SerializedName("enabled")
    val isEnabled: Boolean,

    @SerializedName("x")
    val x: Int,

    @SerializedName("y")
    val y: Int,

    @SerializedName("width")
    val width: Int,

    @SerializedName("height")
    val height: Int,

    @SerializedName("sensitivity")
    val sensitivity: MotionDetectorSensitivity

)
