/*
 * Keeps one StateFlow per mode for the manager's whole life. Collectors can subscribe before the
 * first load and see each refresh replace the list. All loading and marking runs in the given
 * scope.
 */
package com.zentarix.feature.banner.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the cloud banners to show, per [Mode], loaded from [repository]; a dismissed banner is
 * dropped from the list and marked read in the cloud.
 */
class BannerManager(
    private val repository: BannerRepository,
    private val scope: CoroutineScope
) {

    /** STATIC banners need no sign-in; USER banners are the signed-in user's. */
    enum class Mode {
        STATIC,
        USER
    }

    /**
     * Built for every Mode up front, so getValue always finds a flow.
     */
    private val banners = Mode.values().associateWith { MutableStateFlow<List<Banner>>(emptyList()) }

    fun banners(mode: Mode): StateFlow<List<Banner>> = banners.getValue(mode).asStateFlow()

    /**
     * Loads the banners of [mode] again; a failed load leaves the list as it was.
     */
    fun refresh(mode: Mode) {
        scope.launch {
            val models = runCatching {
                when (mode) {
                    Mode.STATIC -> repository.getStaticBanners()
                    Mode.USER -> repository.getUserBanners()
                }
            }.getOrNull() ?: return@launch
            // Each model is wrapped together with this manager.
            banners.getValue(mode).value = models.map { CloudBanner(this@BannerManager, it) }
        }
    }

    fun markCloudBannerRead(id: String) {
        // The banner leaves every mode's list at once, before the cloud call, so it disappears
        // from the screen even if marking it read fails.
        banners.values.forEach { flow -> flow.update { list -> list.filterNot { it.id == id } } }
        scope.launch {
            // A failed call is ignored.
            runCatching { repository.markBannerRead(id) }
        }
    }
}
