/*
 * Icon kinds a banner may show; an unrecognised model value means no icon.
 */
package com.zentarix.feature.banner.data

enum class BannerIconType {
    WARNING,
    INFO,
    SUCCESS
}
