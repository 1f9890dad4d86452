/*
 * Obtains FaceNotificationDatabase from its getDatabase function, passing the Koin Android
 * context, instead of a constructor; creation and reuse of instances are left to getDatabase.
 */
package com.zentarix.client.di

import com.zentarix.client.ui.facerecognition.repository.local.FaceNotificationDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val FaceNotificationDatabaseDefinition: Function2<Scope, ParametersHolder, FaceNotificationDatabase> = { scope, _ ->
    FaceNotificationDatabase.getDatabase(scope.androidContext())
}
