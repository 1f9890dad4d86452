/*
 * Holds the archive records from the JSON timeline field, which may be null.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class ArchiveRecordsList(
    @SerializedName("timeline") val records: List<ArchiveRecord>?
)
