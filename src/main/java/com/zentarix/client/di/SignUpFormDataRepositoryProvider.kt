/*
 * Binds SignUpFormDataRepository to SignUpFormDataRepositoryImpl, passing the scope's Logger and
 * then its DispatcherProvider. The interface return type lets callers request
 * SignUpFormDataRepository without naming the implementation.
 */
package com.zentarix.client.di

import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.model.data.SignUpFormDataRepository
import com.zentarix.client.model.data.SignUpFormDataRepositoryImpl
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SignUpFormDataRepositoryProvider : Function2<Scope, ParametersHolder, SignUpFormDataRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SignUpFormDataRepository {
        return SignUpFormDataRepositoryImpl(
            p1.get<Logger>(),
            p1.get<DispatcherProvider>()
        )
    }
}
