/*
 * Bounds for OSD positions, with width and height as aliases of x and y.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.osd

/**
 * The bounds of an OsdPosition: the largest x and y, which are the grid's width and height.
 */
data class OsdPositionRange(val x: Int, val y: Int) {
    val width: Int
        get() = x

    val height: Int
        get() = y
}
