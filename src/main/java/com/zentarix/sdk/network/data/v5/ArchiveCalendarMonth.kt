/*
 * Holds one month's per-day coverage values from the JSON calendar field.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class ArchiveCalendarMonth(
    @SerializedName("calendar") val dailyCoverageValues: List<Int>?
)
