/*
 * Koin definition that creates a new single-thread ExecutorService, whose tasks run one at a time
 * in submission order on one worker thread.
 */
package com.zentarix.client.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SingleThreadExecutorFactory : Function2<Scope, ParametersHolder, ExecutorService> {
    override fun invoke(state: Scope, args: ParametersHolder) = Executors.newSingleThreadExecutor()
}
