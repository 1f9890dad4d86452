package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * One coverage value per day, index 0 being the 1st; null means no data.
 */
data class ArchiveCalendarMonth(
    @c_2("calendar") val dailyCoverageValues: List<Int>?
)
