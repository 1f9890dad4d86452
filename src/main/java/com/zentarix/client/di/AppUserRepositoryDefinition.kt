/*
 * Koin factory that builds the AppUserRepository implementation from two dependencies resolved in
 * the calling scope.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.AppUserRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.zentarix.client.model.data.AppUserRepository

internal object AppUserRepositoryDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): AppUserRepository {
        // Both lookup types are inferred from AppUserRepositoryImpl's constructor parameters, in
        // order.
        return AppUserRepositoryImpl(
            scope.get(),
            scope.get()
        )
    }
}
