/*
 * Resolves the CamerasProvider from the scope and hands out its cameraMapErratic property as the
 * CameraMap binding.
 */
package com.zentarix.client.di

import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.cameras.CamerasProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val CameraMapDefinition: Function2<Scope, ParametersHolder, CameraMap> = { scope, _ ->
    scope.get<CamerasProvider>().cameraMapErratic
}
