/*
 * Pairs a date with its coverage value, both read from JSON.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

import java.util.Date

data class ArchiveDateRangeResponseItem(
    @SerializedName("date") val date: Date,
    @SerializedName("coverage") val coverage: Int
)
