/*
 * Creates an AppStateHolder seeded with an AppState whose three boolean flags all start as false.
 */
package com.zentarix.client.di

import app.device.AppStateHolder
import com.zentarix.client.model.AppState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val AppStateDefinition: (Scope, ParametersHolder) -> AppStateHolder<AppState> = { _, _ ->
    AppStateHolder(AppState(false, false, false))
}
