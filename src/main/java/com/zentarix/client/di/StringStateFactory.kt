package com.zentarix.client.di

import app.device.AppVersion
import app.device.StringHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StringStateFactory : Function2<Scope, ParametersHolder, StringHolder<String>> {
    /**
     * Builds AppVersion from the Android context plus one more dependency resolved from the scope.
     */
    override fun invoke(state: Scope, args: ParametersHolder): StringHolder<String> = AppVersion(state.androidContext(), state.get())
}
