/*
 * Koin definition that satisfies AutoUpdateController with a CameraAutoUpdateInteractorImpl taking
 * no dependencies, so each invoke returns a fresh instance.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.CameraAutoUpdateInteractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.AutoUpdateController

internal object CameraAutoUpdateInteractorFactory : Function2<Scope, ParametersHolder, AutoUpdateController> {
    override fun invoke(state: Scope, args: ParametersHolder): AutoUpdateController = CameraAutoUpdateInteractorImpl()
}
