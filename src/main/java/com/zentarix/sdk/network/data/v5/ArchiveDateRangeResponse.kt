package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Here the calendar key holds dated items rather than plain per-day integers.
 */
internal data class ArchiveDateRangeResponse(
    @c_2("calendar") val calendar: List<ArchiveDateRangeResponseItem>
)
