/*
 * Supplies a FaceNotificationHandler built on the Android context that Koin holds; the
 * ParametersHolder argument is ignored.
 */
package com.zentarix.client.di

import face.notification.FaceNotificationHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val AndroidContextServiceDefinition: Function2<Scope, ParametersHolder, FaceNotificationHandler> = { scope, _ ->
    FaceNotificationHandler(scope.androidContext())
}
