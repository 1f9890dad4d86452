/*
 * Koin definition that builds NotificationStateRepositoryImpl as the NotificationStateSource,
 * using an app user repository resolved from the scope.
 */
package com.zentarix.client.di

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.model.data.NotificationStateRepositoryImpl
import com.zentarix.client.model.data.NotificationStateSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotificationStateRepositoryFactory : Function2<Scope, ParametersHolder, NotificationStateSource> {
    override fun invoke(state: Scope, args: ParametersHolder): NotificationStateSource = NotificationStateRepositoryImpl(
        appUserRepository = state.get(),
        coroutineScope = ProcessLifecycleOwner.get().lifecycleScope
    )
}
