/*
 * Koin factory that creates a new AppStateHolder of Int, constructed with the value 0, on each
 * call.
 */
package com.zentarix.client.di

import app.device.AppStateHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ZeroIntStateDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): AppStateHolder<Int> {
        return AppStateHolder(0)
    }
}
