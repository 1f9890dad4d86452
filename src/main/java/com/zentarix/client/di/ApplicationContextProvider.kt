/*
 * Koin definition that builds a NetworkErrorTextResolver from the registered Android Application.
 * androidApplication() fails if Koin was started without one, and each invoke call creates a new
 * resolver.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.NetworkErrorTextResolver
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApplicationContextProvider : Function2<Scope, ParametersHolder, NetworkErrorTextResolver> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NetworkErrorTextResolver {
        return NetworkErrorTextResolver(
            p1.androidApplication()
        )
    }
}
