/*
 * Gson model holding a single non-null id string read from JSON key id.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

class BatchRequestResponse(
    @SerializedName("id") val id: String
)
