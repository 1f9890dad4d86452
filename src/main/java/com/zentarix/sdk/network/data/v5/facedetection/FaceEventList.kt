package com.zentarix.sdk.network.data.v5.facedetection

import b6.c_2

/**
 * Unlike FaceEvent, both fields here are declared non-null.
 */
data class FaceEventList(
    @c_2("faces")
    val faces: Map<String, Face>,
    @c_2("items")
    val items: List<FaceEvent>
)
