/*
 * Binds DispatcherProvider to CoroutineDispatchers. The repository and interactor definitions in
 * this package resolve DispatcherProvider, so they get their coroutine dispatchers through this
 * binding.
 */
package com.zentarix.client.di

import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.utility.CoroutineDispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocalStorageProvider : Function2<Scope, ParametersHolder, DispatcherProvider> {
    override fun invoke(p1: Scope, p2: ParametersHolder): DispatcherProvider {
        return CoroutineDispatchers()
    }
}
