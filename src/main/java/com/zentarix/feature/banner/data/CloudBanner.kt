/*
 * Adapts a BannerModel into a Banner, resolving localized text and URLs and reporting dismissal to
 * the banner manager so the banner is marked read.
 */
package com.zentarix.feature.banner.data

import com.zentarix.feature.banner.ui.Dismissable
import java.util.Locale

class CloudBanner(
    private val bannerManager: BannerManager,
    private val model: BannerModel
) : Banner() {

    companion object {
        private const val DEFAULT_LANGUAGE = "en"
    }

    private fun getLocalizedString(source: Map<String, String>): String? {
        val languageCode = Locale.getDefault().language
        // Tries the device language, then en, then the first value; a device in es with a map
        // holding en and de gets the en text. An empty map throws NoSuchElementException.
        return source[languageCode] ?: source[DEFAULT_LANGUAGE] ?: source.values.first()
    }

    override val id: String
        get() = model.id

    override val message: String?
        get() = getLocalizedString(model.text)

    override val actionLabel: String?
        get() = model.buttonText?.let { getLocalizedString(it) }

    override val iconType: BannerIconType?
        get() = model.iconType

    override val color: BannerColor
        get() = model.color

    /**
     * Opens the localized URL when present, so it needs a lent context, then dismisses whether or
     * not the link opened.
     */
    override suspend fun performAction(dismissable: Dismissable) {
        model.buttonUrl?.let { getLocalizedString(it) }?.let { url ->
            openLink(url)
        }
        dismissable.dismiss()
    }

    override fun onDismissed() {
        bannerManager.markCloudBannerRead(id)
    }
}
