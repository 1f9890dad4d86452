package com.zentarix.client.di

import com.zentarix.client.services.firebase.fcm.CloudMessagingHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provides [CloudMessagingHandler]
 *
 */
val FcmServiceDefinition: Function2<Scope, ParametersHolder, CloudMessagingHandler> = { scope, _ ->
    CloudMessagingHandler(
        applicationContext = scope.androidContext(),
        notificationsController = scope.get(),
        fcmEventsTracker = scope.get(),
        bitmapCache = scope.get(),
        appUserRepository = scope.get(),
        userDataCache = scope.get(),
        faceNotificationDatabase = scope.get(),
    )
}
