package com.zentarix.sdk.network.data.v5.facedetection

import b6.c_2

/**
 * Every field is nullable, so any of these may be left null.
 */
data class FindFaceEventsRequest(
        @c_2("limit")
        val limit: Int?,
        @c_2("newer_than")
        val newerThan: String?,
        @c_2("older_than")
        val olderThan: String?,
        @c_2("face_gallery_type")
        val faceGalleryType: FaceGalleryType?
)
