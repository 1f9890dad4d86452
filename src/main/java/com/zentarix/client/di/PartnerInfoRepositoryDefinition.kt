/*
 * Builds PartnerInfoRepositoryImpl with a DispatcherProvider and an appLifeCycleRepository
 * resolved from the scope; the second dependency's type is inferred from the matching constructor
 * parameter.
 */
package com.zentarix.client.di

import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.model.data.PartnerInfoRepositoryImpl
import com.zentarix.client.model.data.PartnerInfoRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val PartnerInfoRepositoryDefinition: Function2<Scope, ParametersHolder, PartnerInfoRepository> = { scope, _ ->
    PartnerInfoRepositoryImpl(
        dispatchersProvider = scope.get<DispatcherProvider>(),
        appLifeCycleRepository = scope.get(),
    )
}
