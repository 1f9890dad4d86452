/*
 * Reads styled attributes that must be present, throwing instead of silently using a default.
 */
package app.attrs

import android.content.res.TypedArray

private inline fun TypedArray.checkHasValue(index: Int) {
    if (!hasValue(index))
        // Thrown when the index has no value, so a missing attribute fails right away.
        throw IllegalArgumentException("Attribute not defined in set.")
}

fun TypedArray.getColorAttr(index: Int): Int {
    checkHasValue(index)
    // The check above means the 0 default is never returned for an absent attribute.
    return getColor(index, 0)
}

fun TypedArray.getResourceIdAttr(index: Int): Int {
    checkHasValue(index)
    return getResourceId(index, 0)
}
