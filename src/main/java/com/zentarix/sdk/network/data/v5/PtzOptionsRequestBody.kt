/*
 * Wraps move and rzoom, both null by default, in a PtzOptionsBody that Gson serializes under an
 * options key.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

class PtzOptionsRequestBody(
    move: String? = null,
    rzoom: Int? = null
) {
    @SerializedName("options")
    private val options: PtzOptionsBody = PtzOptionsBody(move, rzoom)
}
