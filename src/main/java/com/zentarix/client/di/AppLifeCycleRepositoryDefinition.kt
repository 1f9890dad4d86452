/*
 * Binds AppStateProvider to AppLifeCycleRepositoryImpl, so callers asking for the interface
 * receive that implementation, built with the DispatcherProvider resolved from the same scope.
 */
package com.zentarix.client.di

import com.zentarix.client.common.AppStateProvider
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.model.data.AppLifeCycleRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val AppLifeCycleRepositoryDefinition: Function2<Scope, ParametersHolder, AppStateProvider> = { scope, _ ->
    AppLifeCycleRepositoryImpl(dispatchersProvider = scope.get<DispatcherProvider>())
}
