/*
 * Builds a NotificationCounter from the Android context and the UserDataCache resolved from the
 * scope. The counter therefore depends on UserDataCacheProvider's definition being registered.
 */
package com.zentarix.client.di

import app.notification.NotificationCounter
import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserDataContextProvider : Function2<Scope, ParametersHolder, NotificationCounter> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NotificationCounter {
        return NotificationCounter(
            p1.androidContext(),
            p1.get<UserDataCache>()
        )
    }
}
