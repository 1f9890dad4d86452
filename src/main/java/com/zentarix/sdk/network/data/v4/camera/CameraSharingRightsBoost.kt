package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * Extra sharing places bought on top of the account limit.
 */
data class CameraSharingRightsBoost(
    @SerializedName("limit")
    val limitBoost: Int
)
