/*
 * Pairs the theme a banner is drawn in with its shape; FORCE_DARK is the only theme mode defined.
 */
package com.zentarix.feature.banner.ui

/** The theme banners are drawn in. */
enum class BannerThemeMode {
    FORCE_DARK
}

/** DEFAULT banners span the full width with square corners; ROUNDED_CORNERS ones are cards. */
enum class BannerShape {
    DEFAULT,
    ROUNDED_CORNERS
}

data class BannerStyle(
    val bannerThemeMode: BannerThemeMode,
    val bannerShape: BannerShape
)
