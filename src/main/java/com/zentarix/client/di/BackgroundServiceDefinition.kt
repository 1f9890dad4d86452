package com.zentarix.client.di

import app.core.LayoutSettings
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provides [LayoutSettings]
 *
 */
val BackgroundServiceDefinition: Function2<Scope, ParametersHolder, LayoutSettings> = { scope, _ ->
    scope.androidContext().run { LayoutSettings(this) }
}
