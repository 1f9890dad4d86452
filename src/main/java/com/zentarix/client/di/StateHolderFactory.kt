/*
 * Koin definition that creates a new DeviceInfoHolder with no constructor arguments and does not
 * use the resolution parameters.
 */
package com.zentarix.client.di

import app.device.DeviceInfoHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StateHolderFactory : Function2<Scope, ParametersHolder, DeviceInfoHolder> {
    override fun invoke(state: Scope, args: ParametersHolder): DeviceInfoHolder = DeviceInfoHolder()
}
