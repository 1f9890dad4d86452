package com.zentarix.client.di

import app.device.AppStateHolder
import com.zentarix.client.model.CameraContext
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.utility.CameraContextProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object CameraContextUtilityProvider : Function2<Scope, ParametersHolder, CameraContextProvider> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CameraContextProvider {
        // The qualifier is required: AppStateHolder type arguments are erased, so an
        // unqualified lookup cannot pick the CameraContext variant.
        return CameraContextProvider(
            p1.get<UserDataCache>(),
            p1.get<AppStateHolder<CameraContext?>>(named("CameraContext")),
            p1.androidContext()
        )
    }
}
