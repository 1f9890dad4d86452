/*
 * Koin factory that builds a RefreshIntervalProvider from the binding named ServerListSizeType,
 * the same value ServerListProviderDefinition passes on.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.RefreshIntervalProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope

internal object ServerListSizeDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): RefreshIntervalProvider {
        return RefreshIntervalProvider(scope.get(qualifier("ServerListSizeType")))
    }
}
