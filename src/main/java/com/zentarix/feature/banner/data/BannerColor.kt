/*
 * Colour choices for a banner; NEUTRAL is the fallback for unrecognised model values.
 */
package com.zentarix.feature.banner.data

enum class BannerColor {
    GREEN,
    YELLOW,
    RED,
    NEUTRAL
}
