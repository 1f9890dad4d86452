package com.zentarix.client.di

import com.zentarix.client.model.TemperatureScale
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TemperatureScaleProvider : Function2<Scope, DefinitionParameters, TemperatureScale> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): TemperatureScale {
        // Built from the Android context only; throws if Koin was started without one.
        return TemperatureScale(
            p1.androidContext()
        )
    }
}
