/*
 * Creates a CameraNotifier with the same two dependencies as the CloudNotifier definition: the
 * Android context and a NotificationChannelManager resolved from Koin rather than built here.
 */
package com.zentarix.client.di

import app.notifications.CameraNotifier
import app.notifications.NotificationChannelManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContextHolderAccessProvider : Function2<Scope, ParametersHolder, CameraNotifier> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CameraNotifier {
        return CameraNotifier(
            p1.androidContext(),
            p1.get<NotificationChannelManager>()
        )
    }
}
