package com.zentarix.feature.banner.ui

import u0.a_2

/**
 * Internal, so these preview samples stay inside this module.
 */
internal class BannerDataPreviewProvider : a_2<BannerData>(PreviewBannerDataCollection)
