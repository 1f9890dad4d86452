package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * From time ("HH:mm:ss") on, the schedule has value.
 */
data class DayScheduleTimestamp(
    @SerializedName("time")
    val time: String,
    @SerializedName("value")
    override val value: Any?
) : DaySchedule()
