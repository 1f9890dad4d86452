/*
 * Creates a fresh ActiveBitmapStatistic with no constructor arguments, so it depends on no other
 * Koin definitions.
 */
package com.zentarix.client.di

import app.cache.ActiveBitmapStatistic
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyStateProvider : Function2<Scope, ParametersHolder, ActiveBitmapStatistic> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ActiveBitmapStatistic {
        return ActiveBitmapStatistic()
    }
}
