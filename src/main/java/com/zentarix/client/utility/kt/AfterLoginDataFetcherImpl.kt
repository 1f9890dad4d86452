/*
 * Builds the AfterLoginData that loadSession returns. It combines the user from the repository's
 * api5 flow, a billing flag, and whether any camera has an active face recognition service. The
 * billing check starts first on the IO dispatcher while the face recognition cache is read. When
 * api5Service exists and the cache holds no values, a subscription lookup and a camera service
 * check run alongside it, and their results are written back into the cache.
 */
package com.zentarix.client.utility.kt

import app.archive.AfterLoginData
import com.zentarix.client.common.SessionLoader
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import app.livedata.awaitFirstResult
import app.livedata.hasData
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import com.zentarix.client.model.data.AppUserRepository

class AfterLoginDataFetcherImpl(
    private val userDataCache: UserDataCache,
    private val camerasProvider: CamerasProvider,
) : SessionLoader, KoinComponent {

    private val userRepository: AppUserRepository by inject()

    private val logger: Logger by inject()

    override suspend fun loadSession(): AfterLoginData = fetchAfterLoginData(userDataCache, camerasProvider)

    private suspend fun fetchAfterLoginData(
        cache: UserDataCache,
        camerasProvider: CamerasProvider,
    ): AfterLoginData = coroutineScope {
        // This async is a child of coroutineScope. If it fails, loadSession fails in every branch,
        // including the last one, which never awaits it but still waits for it to finish.
        val fixedBillingDeferred = async(Dispatchers.IO) {
            val networkSdk = this@AfterLoginDataFetcherImpl.get<ZentarixNetworkSdk>()
            val hasAccess = networkSdk.hasAccessToken()
            if (!hasAccess) {
                error("cannot fetch data")
            }

            val liveData = userRepository.appUserLiveData
            // An update is requested only when the live data holds nothing yet; otherwise the
            // existing value is awaited.
            if (!liveData.hasData()) {
                userRepository.requestUserUpdate()
            }
            val userResult = liveData.awaitFirstResult()
            val user = userResult?.user

            // A null result or null user counts as false, so the deferred yields the negation. For
            // example, userBilling true gives false, and a missing user gives true.
            val hasFixedBilling = user?.userBilling ?: false
            !hasFixedBilling
        }
        val faceRecognitionCache = cache.faceRecognitionCache
        val hasValues = faceRecognitionCache.hasValues()

        logger.i("FACE_MASTER hasValues=$hasValues, 1=${faceRecognitionCache.hasCamerasWithFaceTariff()}, 2=${faceRecognitionCache.hasSubscriptionForFaceGalleries()}")

        val api5Service = getNetworkSdk().api5Service
        // With api5Service null and an empty cache, neither branch runs and the defaults at the
        // end are returned.
        if (api5Service != null && !hasValues) {
            // One item is enough because only emptiness of the list is used below.
            val call = api5Service.findFaceEventsSubscription(
                limit = 1,
                subscriberId = getNetworkSdk().accessToken?.ownerId?.toString()
            )
            val subscriptionsListDeferred = fetchCallAsync(call)

            val camerasWithFaceTariffDeferred = async {
                camerasProvider.awaitServersUpdated()
                camerasProvider.hasActiveService("face_recognition")
            }

            val hasFaceTariff = camerasWithFaceTariffDeferred.await()
            logger.i("FACE_MASTER hasSubscriptionForFaceGalleries: $hasFaceTariff")
            val subscriptionsList = subscriptionsListDeferred.await()
            logger.i("FACE_MASTER subscriptionsList: ${subscriptionsList?.size}")


            val hasFixedBillingSync = fixedBillingDeferred.await()
            logger.i("hasFixedBillingTariffSync: $hasFixedBillingSync")

            // A null list is stored as false, the same as an empty one.
            faceRecognitionCache.setSubscriptionForFaceGalleries(subscriptionsList?.isNotEmpty() ?: false)
            faceRecognitionCache.setCamerasWithFaceTariff(hasFaceTariff)
            return@coroutineScope AfterLoginData(
                userRepository.api5UserFlow.first(),
                usingFixedTariffs = hasFixedBillingSync,
                hasCamerasWithFaceTariff = hasFaceTariff
            )
        }

        // значения уже есть в кеше — тариф с распознаванием лиц берём оттуда
        if (hasValues) {
            val hasFixedBillingSync = fixedBillingDeferred.await()
            logger.i("hasFixedBillingTariffSync: $hasFixedBillingSync")
            return@coroutineScope AfterLoginData(
                userRepository.api5UserFlow.first(),
                usingFixedTariffs = hasFixedBillingSync,
                hasCamerasWithFaceTariff = faceRecognitionCache.hasCamerasWithFaceTariff()
            )
        }

        // Both flags are hard-coded to false here, whatever the billing check produced.
        AfterLoginData(userRepository.api5UserFlow.first(), usingFixedTariffs = false, hasCamerasWithFaceTariff = false)
    }
}
