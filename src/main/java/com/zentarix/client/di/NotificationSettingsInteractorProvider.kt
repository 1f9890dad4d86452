/*
 * Builds the NotificationSettingsInteractor implementation from a dispatcher provider, the
 * notification settings repository, the app state provider and a logger, each resolved from the
 * scope.
 */
package com.zentarix.client.di

import com.zentarix.client.common.AppStateProvider
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.model.usecases.NotificationSettingsInteractorImpl
import com.zentarix.client.model.data.NotificationSettingsRepository
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.NotificationSettingsInteractor

internal object NotificationSettingsInteractorProvider : Function2<Scope, ParametersHolder, NotificationSettingsInteractor> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NotificationSettingsInteractor {
        // The repository argument comes from NotificationSettingsRepositoryProvider's binding,
        // which itself needs Logger and DispatcherProvider. Resolving this definition therefore
        // fails unless all of those definitions are registered.
        return NotificationSettingsInteractorImpl(
            p1.get<DispatcherProvider>(),
            p1.get<NotificationSettingsRepository>(),
            p1.get<AppStateProvider>(),
            p1.get<Logger>()
        )
    }
}
