/*
 * Takes a rectangle, empty by default, and four optional top, bottom, left and right callbacks.
 */
package app.gesture

import w.Rect2

class TouchRegion(
    rect: Rect2 = Rect2.empty(),
    private var onTop: (() -> Unit)? = null,
    private var onBottom: (() -> Unit)? = null,
    private var onLeft: (() -> Unit)? = null,
    private var onRight: (() -> Unit)? = null,
)
