/*
 * Holds Compose state copies of a BannerHostState's current and next banners. The copies change
 * only through update, onDismissed or the setters, so they can trail the host.
 */
package com.zentarix.feature.banner.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

private class BannerAnimationState(
    private val hostState: BannerHostState
) {

    private var _currentBannerData by mutableStateOf(hostState.currentBannerData)
    private var _nextBannerData by mutableStateOf(hostState.nextBannerData)

    val currentBannerData get() = _currentBannerData
    val nextBannerData get() = _nextBannerData

    fun setCurrentBannerData(data: BannerData?) {
        _currentBannerData = data
    }

    fun setNextBannerData(data: BannerData?) {
        _nextBannerData = data
    }

    fun onDismissed() {
        setCurrentBannerData(hostState.currentBannerData)
        setNextBannerData(hostState.nextBannerData)
    }

    fun isCurrent() = currentBannerData == hostState.currentBannerData

    fun update() {
        if (currentBannerData == null)
            setCurrentBannerData(hostState.currentBannerData)

        // Example: the copy still holds A while the host has moved to B, so next becomes B. If the
        // host still shows A, next is the host's queued banner.
        setNextBannerData(
            if (isCurrent()) hostState.nextBannerData
            else hostState.currentBannerData
        )
    }

}
