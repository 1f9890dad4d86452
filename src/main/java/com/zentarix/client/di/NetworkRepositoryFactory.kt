/*
 * Koin definition that builds a LivePreviewManager from two dependencies resolved from the scope,
 * with their types inferred from its constructor parameters.
 */
package com.zentarix.client.di

import live.preview.LivePreviewManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkRepositoryFactory : Function2<Scope, ParametersHolder, LivePreviewManager> {
    override fun invoke(state: Scope, args: ParametersHolder) = LivePreviewManager(state.get(),
                                                                                   state.get())
}
