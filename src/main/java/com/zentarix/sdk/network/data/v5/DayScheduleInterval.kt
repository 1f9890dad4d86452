package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * From startTime to endTime ("HH:mm:ss"), the schedule has value.
 */
open class DayScheduleInterval(
    @SerializedName("start_time")
    val startTime: String,
    @SerializedName("end_time")
    val endTime: String,
    @Transient
    override val value: Any?
) : DaySchedule()
