/*
 * One cell of a layout grid: a camera reference, a grid position, a span and an object fit, which
 * Java callers may omit to get "contain".
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.net.URISyntaxException

public data class CameraLayoutItem @JvmOverloads constructor(
    @SerializedName("camera")
    private val cameraUriString: String,

    val column: Int,

    val row: Int,

    @SerializedName("colspan")
    val width: Int,

    @SerializedName("rowspan")
    val height: Int,

    @SerializedName("object_fit")
    val objectFit: String = "contain"
) {
    /**
     * Parses on every read, so a malformed string throws here rather than during deserialization.
     */
    public val cameraUri: CameraUri
        @Throws(URISyntaxException::class)
        get() = CameraUri.parse(cameraUriString)
}
