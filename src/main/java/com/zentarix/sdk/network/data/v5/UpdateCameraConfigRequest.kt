package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Update camera config request.
 * @property patch map of changed parameters
 * @property wait if true, the server applied patch before returning response, if false, the response returned immediately
 */
data class UpdateCameraConfigRequest(
    @c_2("patch")
    val patch: Map<String, Any>,
    @c_2("wait")
    val wait: Boolean
)
