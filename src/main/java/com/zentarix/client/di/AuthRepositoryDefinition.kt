/*
 * Builds AuthRepositoryImpl from a DispatcherProvider and a CredentialsEditor resolved from the
 * scope, passed by position, so their order must match the constructor.
 */
package com.zentarix.client.di

import com.zentarix.client.common.CredentialsEditor
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.model.data.AuthRepositoryImpl
import com.zentarix.client.model.data.AuthRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val AuthRepositoryDefinition: Function2<Scope, ParametersHolder, AuthRepository> = { scope, _ ->
    AuthRepositoryImpl(
        scope.get<DispatcherProvider>(),
        scope.get<CredentialsEditor>()
    )
}
