package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Only items is non-null; name, columns and rows may be null.
 */
data class UpdateCameraLayoutRequest(
    @c_2("items")
    val items: List<CameraLayoutItem>,
    @c_2("name")
    val name: String?,
    @c_2("columns")
    val columns: Int?,
    @c_2("rows")
    val rows: Int?
)
