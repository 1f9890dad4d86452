/*
 * Wire values for detection sensitivity; SerializedName serves Gson, and toString returns the same
 * low, medium or high string.
 */
package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * Sensitivity of motion detection.
 */
enum class MotionDetectorSensitivity(val value: String) {
    @SerializedName("low")
    LOW("low"),

    @SerializedName("medium")
    MEDIUM("medium"),

    @SerializedName("high")
    HIGH("high");

    override fun toString(): String = value
}
