/*
 * Koin factory that exposes AuthInteractorImpl as the settings AuthRepository, wiring it from
 * twelve type-inferred lookups, the Android context and one named binding.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.AuthInteractorImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope
import settings.AuthRepository

internal object AuthInteractorDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): AuthRepository {
        // The fifth argument must be the Android context, and the last is the binding named
        // isAdditionalPermissionsRequested, whose type Kotlin infers from the final constructor
        // parameter.
        return AuthInteractorImpl(
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.androidContext(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(qualifier("isAdditionalPermissionsRequested"))
        )
    }
}
