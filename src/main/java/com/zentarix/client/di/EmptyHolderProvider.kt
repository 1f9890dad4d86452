package com.zentarix.client.di

import app.device.RingtoneRepository
import app.ringtone.RingtoneStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyHolderProvider : Function2<Scope, ParametersHolder, RingtoneRepository<RingtoneStore>> {
    override fun invoke(p1: Scope, p2: ParametersHolder): RingtoneRepository<RingtoneStore> {
        // Same erased RingtoneRepository class as the others; only a qualifier keeps them apart.
        return RingtoneRepository(null)
    }
}
