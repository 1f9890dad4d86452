package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Property names keep the snake_case of their JSON keys.
 */
data class TimeInterval(
    @c_2("start_time")
    val start_time: Int,
    @c_2("end_time")
    val end_time: Int
)
