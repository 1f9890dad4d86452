/*
 * Creates a TemperatureScale from the Android context registered with Koin. It resolves no other
 * definitions, so only a missing context makes it fail.
 */
package com.zentarix.client.di

import com.zentarix.client.model.TemperatureScale
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TemperatureScaleProvider : Function2<Scope, ParametersHolder, TemperatureScale> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TemperatureScale {
        return TemperatureScale(
            p1.androidContext()
        )
    }
}
