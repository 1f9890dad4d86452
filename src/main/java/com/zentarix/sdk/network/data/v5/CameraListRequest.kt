package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * skip and limit page through the list; projection is serialized under projection.
 */
internal data class CameraListRequest(
    @c_2("skip") val skip: Int,
    @c_2("limit") val limit: Int,
    @c_2("projection") val projection: Map<String, Any>
)
