/*
 * Koin factory for CameraPreviewLiveData keyed by a String passed as the first parameter, plus two
 * scope-resolved dependencies.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraScopeDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraPreviewLiveData {
        return CameraPreviewLiveData(parametersHolder.component1<String>(), scope.get(), scope.get())
    }
}
