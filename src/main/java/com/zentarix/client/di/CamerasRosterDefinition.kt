/*
 * Koin definition object for CamerasProvider that reads the cached camera roster from
 * UserDataCache, picks which CamerasProvider constructor to call and logs the roster size or its
 * absence on every run.
 */
package com.zentarix.client.di

import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.ServerListCacheUpdater
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/*
 * Builds the cameras provider from the cached roster when there is one,
 * otherwise without a roster
 */
object CamerasRosterDefinition : Function2<Scope, ParametersHolder, CamerasProvider> {
    override fun invoke(
        scope: Scope,
        args: ParametersHolder
    ): CamerasProvider {
        val cache = scope.get<UserDataCache>()
        val logger = scope.get<Logger>()
        // Read once into a local so the null check smart-casts it and the size and constructor
        // argument see the same value.
        val camerasRoster = cache.camerasRoster
        val cameraProvider = if (camerasRoster != null) {
            logger.log("NSEE hunt - roster loaded: ${camerasRoster.size}")
            val realProvider: CamerasProvider =
                CamerasProvider(
                    initialValue = camerasRoster,
                    serverRosterHolderImpl = scope.get<ServerListCacheUpdater>()
                )
            realProvider
        } else {
            logger.log("NSEE hunt - roster loaded: no cached roster")
            // Without a roster, only the ServerListCacheUpdater is passed and initialValue keeps
            // its constructor default.
            val curtain: CamerasProvider =
                CamerasProvider(
                    serverRosterHolderImpl = scope.get<ServerListCacheUpdater>()
                )
            curtain
        }
        return cameraProvider
    }
}
