/*
 * Creates a CloudNotifier from the Android context and the NotificationChannelManager resolved
 * from Koin. The manager is resolved here rather than constructed, so the notifier uses whichever
 * instance that definition supplies.
 */
package com.zentarix.client.di

import app.notifications.CloudNotifier
import app.notifications.NotificationChannelManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContextAndHolderProvider : Function2<Scope, ParametersHolder, CloudNotifier> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CloudNotifier {
        return CloudNotifier(
            p1.androidContext(),
            p1.get<NotificationChannelManager>()
        )
    }
}
