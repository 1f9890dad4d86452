/*
 * Supplies an AppStateHolder for an optional CameraContext that starts out holding null, so
 * readers see no camera context until something stores one.
 */
package com.zentarix.client.di

import app.device.AppStateHolder
import com.zentarix.client.model.CameraContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraContextHolderProvider : Function2<Scope, ParametersHolder, AppStateHolder<CameraContext?>> {
    override fun invoke(p1: Scope, p2: ParametersHolder): AppStateHolder<CameraContext?> {
        return AppStateHolder(null)
    }
}
