/*
 * Gson batch poll result with an id, allDone and allOk flags, and a nullable list of raw JSON
 * responses.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class PollBatchResponse(
    @SerializedName("id") val id: String,
    @SerializedName("all_done") val allDone: Boolean,
    @SerializedName("all_ok") val allOk: Boolean,
    @SerializedName("responses") val responses: List<JsonElement>?
)
