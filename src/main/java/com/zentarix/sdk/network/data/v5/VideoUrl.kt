package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A URL the player opens: a live stream from the cloud, or an archive stream built locally.
 */
data class VideoUrl(
    @SerializedName("url")
    val url: String
)
