/*
 * Koin definition lambda that builds AfterLoginDataRepositoryImpl, resolving both its dispatcher
 * and its fetcher from the scope by inferred type.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.AfterLoginDataRepositoryImpl
import com.zentarix.client.model.data.AfterLoginDataRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val AfterLoginDataRepositoryDefinition: Function2<Scope, ParametersHolder, AfterLoginDataRepository> = { scope, _ ->
    AfterLoginDataRepositoryImpl(dispatcher = scope.get(), afterLoginDataFetcher = scope.get())
}
