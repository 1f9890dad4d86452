package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Request to be sent to the server during PTT mode negotiation
 *
 * @param [mode] PTT mode
 * @param [codec] codec for PTT
 * @param [frameSize] frame size for the codec
 */
class PushToTalkRequest(
    @SerializedName("mode") val mode: String,
    @SerializedName("codec") val codec: String,
    @SerializedName("frame_size") val frameSize: Int,
)
