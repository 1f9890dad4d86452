package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Update camera config request.
 * @property patch map of changed parameters
 * @property wait if true, the server applied patch before returning response, if false, the response returned immediately
 */
data class UpdateCameraConfigRequest(
    @SerializedName("patch")
    val patch: Map<String, Any?>,
    @SerializedName("wait")
    val wait: Boolean
)
