package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Request to get archive calendar
 */
public data class GetArchiveCalendarRequestDateRange(
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("end_date")
    val endDate: String,
    @SerializedName("timezone")
    val timezone: String?
)
