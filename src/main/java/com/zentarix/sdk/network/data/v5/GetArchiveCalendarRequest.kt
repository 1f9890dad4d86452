/*
 * Gson request body naming a calendar month as text, with an optional timezone.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

public data class GetArchiveCalendarRequest(
    @SerializedName("month")
    val month: String,
    @SerializedName("timezone")
    val timezone: String?
) {

    /**
     * The month isn't zero-padded, so month 3 becomes "…-3", not "…-03".
     */
    public constructor(year: Int, month: Int, timezone: String? = null) : this("$year-$month", timezone)
}
