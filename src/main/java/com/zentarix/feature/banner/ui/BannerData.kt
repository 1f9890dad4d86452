/*
 * Describes one banner: text, action label, color, icon type, and callbacks for action, dismissal
 * and links.
 */
package com.zentarix.feature.banner.ui

import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType

interface BannerData {

    val message: String

    val actionLabel: String

    val color: BannerColor

    val iconType: BannerIconType

    fun performAction()

    fun dismiss()

    fun handleLink(link: String)

}
