/*
 * Builds the NotificationChannelManager from the Android context. The CloudNotifier and
 * CameraNotifier definitions both resolve this type, so it must be registered for either of them
 * to resolve.
 */
package com.zentarix.client.di

import app.notifications.NotificationChannelManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContextWrapperProvider : Function2<Scope, ParametersHolder, NotificationChannelManager> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NotificationChannelManager {
        return NotificationChannelManager(
            p1.androidContext()
        )
    }
}
