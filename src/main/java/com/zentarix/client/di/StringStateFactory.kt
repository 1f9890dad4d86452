/*
 * Koin definition that provides the String PropertyHolder as an AppVersion, built from the
 * registered Android context and one more dependency resolved by type.
 */
package com.zentarix.client.di

import app.device.AppVersion
import app.device.PropertyHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StringStateFactory : Function2<Scope, ParametersHolder, PropertyHolder<String>> {
    override fun invoke(state: Scope, args: ParametersHolder): PropertyHolder<String> = AppVersion(state.androidContext(), state.get())
}
