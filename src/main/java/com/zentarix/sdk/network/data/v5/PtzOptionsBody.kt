/*
 * Holds nullable move and rzoom values, serialized by Gson under the same keys.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class PtzOptionsBody (
    @SerializedName("move")
    val move: String?,
    @SerializedName("rzoom")
    val rzoom: Int?
)
