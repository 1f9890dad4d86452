package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of /layouts?op=CREATE: an empty layout of columns by rows, owned by user.
 */
data class CreateCameraLayoutRequest(
    @SerializedName("name")
    val name: String,
    @SerializedName("columns")
    val columns: Int,
    @SerializedName("rows")
    val rows: Int,
    @SerializedName("user")
    val user: String?
)
