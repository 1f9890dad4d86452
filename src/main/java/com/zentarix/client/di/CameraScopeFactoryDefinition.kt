/*
 * Builds CameraPreviewLiveData exactly as CameraScopeDefinition does: a String from the first
 * parameter plus two dependencies resolved from the scope.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraScopeFactoryDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraPreviewLiveData {
        return CameraPreviewLiveData(parametersHolder.component1<String>(), scope.get(), scope.get())
    }
}
