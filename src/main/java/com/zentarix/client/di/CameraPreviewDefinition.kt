package com.zentarix.client.di

import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import preview.CameraPreviewViewModel

internal object CameraPreviewDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraPreviewViewModel {
        // Expects two injected parameters in order, a String and then a CameraPreviewLiveData; any
        // other order or type fails.
        return CameraPreviewViewModel(parametersHolder.component1<String>(), parametersHolder.component2<CameraPreviewLiveData>(), scope.get<CamerasProvider>())
    }
}
