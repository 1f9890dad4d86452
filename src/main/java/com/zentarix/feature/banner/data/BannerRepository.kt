/*
 * Fetches static and user banners and marks banners read through the service provider, always
 * describing the client as android with the app version.
 */
package com.zentarix.feature.banner.data

import com.zentarix.feature.banner.sevice.BannerServiceProvider
import com.zentarix.sdk.network.data.error.UserNotAuthenticated

class BannerRepository(
    private val serviceProvider: BannerServiceProvider,
    private val appVersion: String
) {
    suspend fun getStaticBanners(): List<BannerModel> = serviceProvider.provideService()
        .getStaticBanners(BannerOptionsBody("android", appVersion))
        .executeAsync()!!

    suspend fun getUserBanners(): List<BannerModel> {
        // User-scoped calls check authorisation first and throw UserNotAuthenticated without
        // contacting the service.
        if (!serviceProvider.isAuthorized) {
            throw UserNotAuthenticated()
        }
        return serviceProvider.provideService()
            .getUserBanners(BannerOptionsBody("android", appVersion))
            .executeAsync()!!
    }

    suspend fun markBannerRead(id: String) {
        if (!serviceProvider.isAuthorized) {
            throw UserNotAuthenticated()
        }
        serviceProvider.provideService()
            .markBannerRead(id)
            .executeAsync()
    }
}
