/*
 * Holds a list of dated coverage entries from the JSON calendar field.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class ArchiveDateRangeResponse(
    @SerializedName("calendar") val calendar: List<ArchiveDateRangeResponseItem>
)
