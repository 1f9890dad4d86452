package com.zentarix.feature.banner.data

import l6.c_2

/**
 * Text maps are keyed by language code.
 */
data class BannerModel(
    @c_2("id") val id: String,
    @c_2("text") val text: Map<String, String>,
    @c_2("button_text") val buttonText: Map<String, String>?,
    @c_2("button_url") val buttonUrl: Map<String, String>?,
    @c_2("color") private val _color: String,
    @c_2("icon") private val _icon: String?
) {
    /**
     * Any value other than green, yellow or red becomes NEUTRAL.
     */
    val color: BannerColor
        get() = when (_color) {
            "green" -> BannerColor.GREEN
            "yellow" -> BannerColor.YELLOW
            "red" -> BannerColor.RED
            else -> BannerColor.NEUTRAL
        }

    /**
     * Missing or unrecognised icon gives null.
     */
    val iconType: BannerIconType?
        get() = when (_icon) {
            "success" -> BannerIconType.SUCCESS
            "warning" -> BannerIconType.WARNING
            "info" -> BannerIconType.INFO
            else -> null
        }
}
