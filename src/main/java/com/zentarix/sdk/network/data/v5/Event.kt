/*
 * Holds one event as Gson reads it from JSON, with each property bound to its key through
 * SerializedName, so a renamed key breaks only that property. The clip length arrives in seconds
 * and is kept private, and the class exposes it only in milliseconds.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Gson fills fields by reflection, so a missing key can leave a non-null property null. The "date"
 * key lands in data as whatever tree Gson builds. clipDuration widens before multiplying, so 90
 * seconds gives 90000 ms without Int overflow.
 */
data class Event(
    @SerializedName("preview")
    val previewUrl: String?,
    @SerializedName("clip")
    val clipUrl: String?,
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("time")
    val timestamp: Date,
    @SerializedName("status")
    val status: String,
    @SerializedName("date")
    val data: Any,
    @SerializedName("value")
    val value: Any?,
    @SerializedName("user")
    val user: String,
    @SerializedName("delivered")
    val isDelivered: Boolean,
    @SerializedName("chain_id")
    val chainId: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("source_type")
    val sourceType: String,
    @SerializedName("device_type")
    val deviceType: String,
    @SerializedName("clip_duration")
    private val clipDurationInSeconds: Int,
    @SerializedName("source_id")
    val sourceId: String,

    @SerializedName("name")
    val name: String?,
    @SerializedName("description")
    val description: String?
) {
    /*
     * Clip duration in milliseconds.
     */
    val clipDuration
        get() = 1000 * clipDurationInSeconds.toLong()
}
