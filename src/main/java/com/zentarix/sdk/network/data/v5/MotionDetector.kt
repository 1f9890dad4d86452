package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * The region fields are plain Ints, and no range is checked here.
 */
data class MotionDetector(

    @c_2("enabled")
    val isEnabled: Boolean,

    @c_2("x")
    val x: Int,

    @c_2("y")
    val y: Int,

    @c_2("width")
    val width: Int,

    @c_2("height")
    val height: Int,

    @c_2("sensitivity")
    val sensitivity: MotionDetectorSensitivity

)
