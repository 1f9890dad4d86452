package com.zentarix.client.di

import app.device.AppStateHolder
import com.zentarix.sdk.network.data.v5.CloudInfo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CloudInfoHolderProvider : Function2<Scope, ParametersHolder, AppStateHolder<CloudInfo?>> {
    override fun invoke(p1: Scope, p2: ParametersHolder): AppStateHolder<CloudInfo?> {
        // Generic arguments are erased, so this needs a qualifier beside the other
        // AppStateHolder definitions.
        return AppStateHolder(null)
    }
}
