/*
 * Gson shape of a server banner: text fields are maps keyed by language code, and the raw color
 * and icon strings are turned into enums on each read.
 */
package com.zentarix.feature.banner.data

import com.google.gson.annotations.SerializedName

data class BannerModel(
    @SerializedName("id") val id: String,
    @SerializedName("text") val text: Map<String, String>,
    @SerializedName("button_text") val buttonText: Map<String, String>?,
    @SerializedName("button_url") val buttonUrl: Map<String, String>?,
    @SerializedName("color") private val _color: String,
    @SerializedName("icon") private val _icon: String?
) {
    /**
     * Matching is exact and case-sensitive, so "Green" or any other unknown string gives NEUTRAL.
     */
    val color: BannerColor
        get() = when (_color) {
            "green" -> BannerColor.GREEN
            "yellow" -> BannerColor.YELLOW
            "red" -> BannerColor.RED
            else -> BannerColor.NEUTRAL
        }

    val iconType: BannerIconType?
        get() = when (_icon) {
            "success" -> BannerIconType.SUCCESS
            "warning" -> BannerIconType.WARNING
            "info" -> BannerIconType.INFO
            else -> null
        }
}
