/*
 * Exposes whatever the ListSorter<Server> binding yields under the ServerListCacheUpdater type.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.ListSorter
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.sdk.network.data.v4.camera.Server
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
internal object ServerListAliasDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): ServerListCacheUpdater {
        // The cast holds only while that binding stays a ServerListCacheUpdater, as
        // ServerListProviderDefinition builds it.
        return scope.get<ListSorter<Server>>() as ServerListCacheUpdater
    }
}
