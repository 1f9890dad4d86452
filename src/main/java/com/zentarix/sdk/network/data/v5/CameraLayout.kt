package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Server layout data.
 */
public data class CameraLayout(
    @c_2("id")
    val id: String,

    @c_2("name")
    val name: String,

    /**
     * The owner of the layout, or `null`.
     */
    @c_2("owner")
    val owner: String?,

    @c_2("columns")
    val columns: Int,

    @c_2("rows")
    val rows: Int,

    @c_2("items")
    private val items: List<CameraLayoutItem>?
) {
    /** The layout items, empty if the server sent none. */
    @get:JvmName("getItems")
    public val itemsOrEmpty: List<CameraLayoutItem>
        get() = items ?: emptyList()
}
