/*
 * Supplies fixed sample banners for UI previews, built from a private BannerData whose callbacks
 * do nothing, so a preview draws without any live banner logic; the red sample has an empty action
 * label.
 */
package com.zentarix.feature.banner.ui

import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType

private class PreviewBannerData(
    override val message: String,
    override val actionLabel: String,
    override val color: BannerColor,
    override val iconType: BannerIconType
) : BannerData {
    /**
     * Action, dismissal and link taps are no-ops, so interacting with a preview changes no state.
     */
    override fun performAction() = Unit
    override fun dismiss() = Unit
    override fun handleLink(link: String) = Unit
}

/** One sample banner per color, for previews. */
internal val PreviewBannerDataCollection: List<BannerData> = listOf(
    PreviewBannerData("Your camera is back online", "Open", BannerColor.GREEN, BannerIconType.SUCCESS),
    PreviewBannerData("Your subscription ends in 3 days", "Renew", BannerColor.YELLOW, BannerIconType.WARNING),
    PreviewBannerData("Recording has stopped", "", BannerColor.RED, BannerIconType.WARNING),
    PreviewBannerData("New features are available", "Learn more", BannerColor.NEUTRAL, BannerIconType.INFO),
)
