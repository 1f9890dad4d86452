/*
 * Binds the CloudInfoRepository interface to CloudInfoRepositoryImpl, which is built from the
 * scope's Logger and DispatcherProvider.
 */
package com.zentarix.client.di

import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.model.data.CloudInfoRepositoryImpl
import com.zentarix.client.model.data.CloudInfoRepository
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CloudInfoRepositoryProvider : Function2<Scope, ParametersHolder, CloudInfoRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CloudInfoRepository {
        // Because the return type is the interface, code that asks Koin for CloudInfoRepository
        // gets this implementation without naming it.
        return CloudInfoRepositoryImpl(
            p1.get<Logger>(),
            p1.get<DispatcherProvider>()
        )
    }
}
