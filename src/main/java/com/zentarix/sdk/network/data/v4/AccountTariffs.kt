package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.camera.CameraTariff

/**
 * The tariffs a camera can be put on.
 */
data class AccountTariffs(
    @SerializedName("tariffs")
    val tariffs: List<CameraTariff>?
)
