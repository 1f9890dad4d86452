/*
 * Dismiss states of a banner: resting, or dismissed toward end or start.
 */
package com.zentarix.feature.banner.ui

private enum class BannerDismissValue {

    Default,

    DismissedToEnd,

    DismissedToStart

}
