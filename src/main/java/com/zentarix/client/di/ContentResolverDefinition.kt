/*
 * Builds DeviceName from the Android context's content resolver; marked internal, so only this
 * module can reference the definition.
 */
package com.zentarix.client.di

import app.device.DeviceName
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ContentResolverDefinition: Function2<Scope, ParametersHolder, DeviceName> = { scope, _ ->
    DeviceName(scope.androidContext().contentResolver)
}
