/*
 * Names the per-stream settings; path is the last segment of the key, as in streams/1/fps.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

enum class StreamParameterConfigType(internal val path: String) {
    Bitrate("bitrate"),
    Fps("fps"),
    Resolution("resolution"),
}
