/*
 * Builds a ResourceDimens from the Android context registered with Koin. androidContext() throws
 * if Koin was started without one.
 */
package com.zentarix.client.di

import app.livedata.ResourceDimens
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContextResourceProvider : Function2<Scope, ParametersHolder, ResourceDimens> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ResourceDimens {
        return ResourceDimens(
            p1.androidContext()
        )
    }
}
