/*
 * Gson body for a camera layout update: a required items list, plus optional name, column and row
 * counts.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class UpdateCameraLayoutRequest(
    @SerializedName("items")
    val items: List<CameraLayoutItem>,
    @SerializedName("name")
    val name: String?,
    @SerializedName("columns")
    val columns: Int?,
    @SerializedName("rows")
    val rows: Int?
)
