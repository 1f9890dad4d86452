/*
 * Koin definition that assembles a CameraLayoutRepository from the camera provider, string
 * resources, Android context and auth repository, each resolved from the calling scope.
 */
package com.zentarix.client.di

import app.core.CameraLayoutRepository
import app.livedata.StringResources
import com.zentarix.client.ui.cameras.CamerasProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.AuthRepository

internal object CameraListProvider : Function2<Scope, ParametersHolder, CameraLayoutRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CameraLayoutRepository {
        // Arguments follow the constructor's positional order, and each get call throws if its
        // type has no definition.
        return CameraLayoutRepository(
            p1.get<CamerasProvider>(),
            p1.get<StringResources>(),
            p1.androidContext(),
            p1.get<AuthRepository>()
        )
    }
}
