package com.zentarix.sdk.network.data.v5.facedetection

data class PhotoThumbnail(
    val url: String?,
    private val resolution: List<Int>?,
    val quality: Float?
) {
    // Resolution is only usable when it holds exactly width and height
    private val validResolution: List<Int>? get() = resolution?.takeIf { it.size == 2 }
    /**
     * Null unless resolution has exactly two entries. For example, [640, 480] gives width 640 and
     * height 480.
     */
    val width: Int? get() = validResolution?.get(0)
    val height: Int? get() = validResolution?.get(1)
}
