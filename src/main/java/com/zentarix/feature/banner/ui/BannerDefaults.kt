/*
 * Builds a BannerStyle, defaulting to a forced dark theme and the default shape.
 */
package com.zentarix.feature.banner.ui

object BannerDefaults {

    fun bannerStyle(
        bannerThemeMode: BannerThemeMode = BannerThemeMode.FORCE_DARK,
        bannerShape: BannerShape = BannerShape.DEFAULT
    ) = BannerStyle(
        bannerThemeMode = bannerThemeMode,
        bannerShape = bannerShape
    )

}
