/*
 * Gson model of an interval with integer start_time and end_time fields.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class TimeInterval(
    @SerializedName("start_time")
    val start_time: Int,
    @SerializedName("end_time")
    val end_time: Int
)
