/*
 * Koin definition that assembles a PreviewManager from the registered Android context, plus a
 * bitmap cache and a user data cache resolved from the scope by type.
 */
package com.zentarix.client.di

import app.preview.PreviewManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserDataRepositoryFactory : Function2<Scope, ParametersHolder, PreviewManager> {
    override fun invoke(state: Scope, args: ParametersHolder): PreviewManager = PreviewManager(
        context = state.androidContext(),
        bitmapCache = state.get(),
        userDataCache = state.get()
    )
}
