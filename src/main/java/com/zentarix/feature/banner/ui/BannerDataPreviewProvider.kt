/*
 * Feeds PreviewBannerDataCollection to Compose previews as BannerData parameters.
 */
package com.zentarix.feature.banner.ui

import androidx.compose.ui.tooling.preview.datasource.CollectionPreviewParameterProvider

internal class BannerDataPreviewProvider : CollectionPreviewParameterProvider<BannerData>(PreviewBannerDataCollection)
