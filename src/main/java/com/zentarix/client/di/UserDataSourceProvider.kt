/*
 * Binds SessionLoader to AfterLoginDataFetcherImpl, which is built from the UserDataCache and
 * CamerasProvider resolved from the scope.
 */
package com.zentarix.client.di

import com.zentarix.client.common.SessionLoader
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.AfterLoginDataFetcherImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserDataSourceProvider : Function2<Scope, ParametersHolder, SessionLoader> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SessionLoader {
        // Callers see only the SessionLoader interface. The constructor takes the cache first and
        // the camera provider second, matching the order of the get calls below.
        return AfterLoginDataFetcherImpl(
            p1.get<UserDataCache>(),
            p1.get<CamerasProvider>()
        )
    }
}
