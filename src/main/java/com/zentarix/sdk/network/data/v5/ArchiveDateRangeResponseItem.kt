package com.zentarix.sdk.network.data.v5

import b6.c_2

import java.util.Date

/**
 * One date paired with its archive coverage value.
 */
internal data class ArchiveDateRangeResponseItem(
    @c_2("date") val date: Date,
    @c_2("coverage") val coverage: Int
)
