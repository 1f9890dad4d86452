package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Null when the timeline key is absent or null.
 */
data class ArchiveRecordsList(
    @c_2("timeline") val records: List<ArchiveRecord>?
)
