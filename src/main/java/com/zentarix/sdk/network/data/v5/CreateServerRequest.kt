package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of /servers?op=CREATE: a new server of owner, for the device with the given id.
 */
data class CreateServerRequest(
    @SerializedName("name")
    val name: String,
    @SerializedName("owner")
    val owner: String,
    @SerializedName("device")
    val device: String? = null,
    @SerializedName("timezone")
    val timezone: String? = null
)
