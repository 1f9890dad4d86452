/*
 * Koin definition that binds LiveDataProvider to the AppLifecycleHolder object itself, so every
 * resolution yields that same instance.
 */
package com.zentarix.client.di

import app.livedata.AppLifecycleHolder
import app.livedata.LiveDataProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConstantDefinitionFactory : Function2<Scope, ParametersHolder, LiveDataProvider> {
    override fun invoke(state: Scope, args: ParametersHolder): LiveDataProvider = AppLifecycleHolder
}
