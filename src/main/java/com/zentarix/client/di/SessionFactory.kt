/*
 * Koin definition that builds StringResources around the Android context registered with Koin and
 * ignores the resolution parameters.
 */
package com.zentarix.client.di

import app.livedata.StringResources
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionFactory : Function2<Scope, ParametersHolder, StringResources> {
    override fun invoke(state: Scope, args: ParametersHolder): StringResources = StringResources(state.androidContext())
}
