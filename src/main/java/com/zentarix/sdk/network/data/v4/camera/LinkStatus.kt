package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * Описание качества соединения с устройством
 */
data class LinkStatus(
    @SerializedName("q") val quality: Float
)
