/*
 * Lends a context to a banner for the length of block, clearing it afterwards even if block
 * throws.
 */
@file:JvmName("BannerKt")

package com.zentarix.feature.banner.data

import android.content.Context

inline fun Banner.withContext(content: Context, block: (Banner) -> Unit) {
    setContext(content)
    try {
        block(this)
    } finally {
        resetContext()
    }
}
