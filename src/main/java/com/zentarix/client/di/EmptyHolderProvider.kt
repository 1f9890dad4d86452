package com.zentarix.client.di

import app.device.AppStateHolder
import app.ringtone.RingtoneStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyHolderProvider : Function2<Scope, ParametersHolder, AppStateHolder<RingtoneStore?>> {
    override fun invoke(p1: Scope, p2: ParametersHolder): AppStateHolder<RingtoneStore?> {
        // Same erased AppStateHolder class as the others; only a qualifier keeps them apart.
        return AppStateHolder(null)
    }
}
