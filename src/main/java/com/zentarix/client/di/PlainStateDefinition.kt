/*
 * Koin factory that supplies a DeviceUid made with its no-argument constructor, using neither
 * scope nor parameters.
 */
package com.zentarix.client.di

import app.device.DeviceUid
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlainStateDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceUid {
        return DeviceUid()
    }
}
