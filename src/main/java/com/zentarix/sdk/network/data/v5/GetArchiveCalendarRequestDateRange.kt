package com.zentarix.sdk.network.data.v5

import json.JsonName

/**
 * Request to get archive calendar
 */
public data class GetArchiveCalendarRequestDateRange(
    @JsonName("start_date")
    val startDate: String,
    @JsonName("end_date")
    val endDate: String,
    @JsonName("timezone")
    val timezone: String?
)
