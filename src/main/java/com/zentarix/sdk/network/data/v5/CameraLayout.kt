package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Server layout data.
 */
public data class CameraLayout(
    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    /**
     * The owner of the layout, or `null`.
     */
    @SerializedName("owner")
    val owner: String?,

    @SerializedName("columns")
    val columns: Int,

    @SerializedName("rows")
    val rows: Int,

    @SerializedName("items")
    private val items: List<CameraLayoutItem>?
) {
    /** The layout items, empty if the server sent none. */
    @get:JvmName("getItems")
    public val itemsOrEmpty: List<CameraLayoutItem>
        get() = items ?: emptyList()
}
