package com.zentarix.sdk.network.data.v5

import b6.c_2
import java.net.URISyntaxException

public data class CameraLayoutItem @JvmOverloads constructor(
    @c_2("camera")
    private val cameraUriString: String,

    val column: Int,

    val row: Int,

    @c_2("colspan")
    val width: Int,

    @c_2("rowspan")
    val height: Int,

    @c_2("object_fit")
    val objectFit: String = "contain"
) {
    /**
     * Parsed on every access, not cached; a malformed camera string throws URISyntaxException
     * here.
     */
    public val cameraUri: CameraUri
        @Throws(URISyntaxException::class)
        get() = CameraUri.parse(cameraUriString)
}
