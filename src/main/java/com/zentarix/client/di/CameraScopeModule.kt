/*
 * Registers CameraPreviewLiveData as scoped, so each scope instance keeps the first one
 * CameraScopeDefinition builds.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.dsl.ScopeDSL

internal object CameraScopeModule {
    internal fun define( scope: ScopeDSL ) {
        scope.scoped<CameraPreviewLiveData> { CameraScopeDefinition.invoke(this, it) }
    }
}
