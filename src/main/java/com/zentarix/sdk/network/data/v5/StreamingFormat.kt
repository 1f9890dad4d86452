/*
 * Live-stream formats the caller can ask for. String conversion gives the lowercase value rather
 * than the constant name.
 */
package com.zentarix.sdk.network.data.v5

/**
 * The live-stream format asked for; DEFAULT sends no format, and the cloud picks its own.
 */
enum class StreamingFormat(val value: String) {
    /**
     * toString gives "default" for this constant.
     */
    DEFAULT("default"),
    WEBRTC("webrtc");

    /**
     * The value sent as the format query parameter.
     */
    override fun toString(): String = value
}
