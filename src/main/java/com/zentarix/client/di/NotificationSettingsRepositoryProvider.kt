/*
 * Binds NotificationSettingsRepository to NotificationSettingsRepositoryImpl, built with the
 * scope's Logger and DispatcherProvider.
 */
package com.zentarix.client.di

import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.model.data.NotificationSettingsRepositoryImpl
import com.zentarix.client.model.data.NotificationSettingsRepository
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotificationSettingsRepositoryProvider : Function2<Scope, ParametersHolder, NotificationSettingsRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NotificationSettingsRepository {
        // Arguments go Logger first and DispatcherProvider second, which is the reverse of the
        // interactor constructor above, where the dispatcher comes first.
        return NotificationSettingsRepositoryImpl(
            p1.get<Logger>(),
            p1.get<DispatcherProvider>()
        )
    }
}
