package com.zentarix.client.di

import app.notifications.NotificationChannelManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContextWrapperProvider : Function2<Scope, DefinitionParameters, NotificationChannelManager> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): NotificationChannelManager {
        // Needs the Android context registered when Koin starts; androidContext() throws
        // otherwise.
        return NotificationChannelManager(
            p1.androidContext()
        )
    }
}
