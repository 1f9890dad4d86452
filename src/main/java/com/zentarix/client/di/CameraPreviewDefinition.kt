/*
 * Koin factory that builds a CameraPreviewViewModelFactory from two caller-supplied parameters and
 * a CamerasProvider taken from the scope.
 */
package com.zentarix.client.di

import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraPreviewDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraPreviewViewModelFactory {
        // component1 and component2 read and cast by position, so callers must pass the String
        // first and the CameraPreviewLiveData second.
        return CameraPreviewViewModelFactory(parametersHolder.component1<String>(), scope.get<CamerasProvider>(), parametersHolder.component2<CameraPreviewLiveData>())
    }
}
