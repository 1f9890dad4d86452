/*
 * Koin factory that returns an AppStartInteractorImpl wired from the calling scope.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.AppStartInteractor
import com.zentarix.client.model.usecases.AppStartInteractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppStartInteractorDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): AppStartInteractor {
        // Each untyped scope.get() takes its type from the matching constructor parameter, so a
        // missing binding fails at resolution.
        return AppStartInteractorImpl(
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get()
        )
    }
}
