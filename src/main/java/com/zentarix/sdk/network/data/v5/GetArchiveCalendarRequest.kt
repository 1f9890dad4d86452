package com.zentarix.sdk.network.data.v5

import json.JsonName

public data class GetArchiveCalendarRequest(
    @JsonName("month")
    val month: String,
    @JsonName("timezone")
    val timezone: String?
) {

    /**
     * Month is not zero-padded: (2023, 3) gives "2023-3".
     */
    public constructor(year: Int, month: Int, timezone: String? = null) : this("$year-$month", timezone)
}
