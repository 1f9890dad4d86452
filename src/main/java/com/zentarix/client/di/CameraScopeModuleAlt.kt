/*
 * Registers CameraPreviewLiveData as scoped in the given Koin scope, delegating creation to
 * CameraScopeFactoryDefinition.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.dsl.ScopeDSL

internal object CameraScopeModuleAlt {
    internal fun define( scope: ScopeDSL ) {
        scope.scoped<CameraPreviewLiveData> { CameraScopeFactoryDefinition.invoke(this, it) }

    }
}
