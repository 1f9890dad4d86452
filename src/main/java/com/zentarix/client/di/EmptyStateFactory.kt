/*
 * Koin definition that creates an AppStateHolder typed for a nullable PlayerAnalytics, passes null
 * to its constructor and does not read the resolution parameters.
 */
package com.zentarix.client.di

import app.device.AppStateHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import player.analytics.PlayerAnalytics

internal object EmptyStateFactory : Function2<Scope, ParametersHolder, AppStateHolder<PlayerAnalytics?>> {
    override fun invoke(state: Scope, args: ParametersHolder): AppStateHolder<PlayerAnalytics?> = AppStateHolder(null)
}
