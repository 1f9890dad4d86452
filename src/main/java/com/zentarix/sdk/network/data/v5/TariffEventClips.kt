/*
 * Gson maps secs to seconds and off to isOff for event clips.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class TariffEventClips(
    @SerializedName("secs")
    val seconds: Int,
    @SerializedName("off")
    val isOff: Boolean
)
