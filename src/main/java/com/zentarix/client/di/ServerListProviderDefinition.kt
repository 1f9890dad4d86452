/*
 * Koin factory that binds ListSorter<Server> to a ServerListCacheUpdater built from the Android
 * context, the ServerListSizeType-named value and one type-inferred dependency.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.ListSorter
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.sdk.network.data.v4.camera.Server
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope

internal object ServerListProviderDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): ListSorter<Server> {
        // ServerListAliasDefinition downcasts the ListSorter binding to this concrete type.
        return ServerListCacheUpdater(scope.androidContext(), scope.get(
                qualifier("ServerListSizeType")
        ), scope.get())
    }
}
