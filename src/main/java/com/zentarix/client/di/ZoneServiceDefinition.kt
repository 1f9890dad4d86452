package com.zentarix.client.di

import network2.NetworkStateMonitor
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provides [NetworkStateMonitor]
 *
 */

val ZoneServiceDefinition: Function2<Scope, ParametersHolder, NetworkStateMonitor> =
    { scope, _ ->
        scope.androidContext().run { NetworkStateMonitor(this) }
    }
