package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A cloud of the release registry: its hosts for API v4 and v5. The entry with id "default" gives
 * the public API v5 host. Equality is by all fields, which the cloud list relies on.
 */
data class CloudInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("id_prefix")
    val idPrefix: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("api4_host")
    val api4Host: String,
    @SerializedName("api5_host")
    val api5Host: String,
    @SerializedName("web_host")
    val webHost: String?,
    @SerializedName("media_host")
    val mediaHost: String?
)
