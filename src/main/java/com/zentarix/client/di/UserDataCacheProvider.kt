/*
 * Creates the UserDataCache from the Android context. The camera-context, notification-counter,
 * tutorial-approver and after-login loader definitions all resolve this type.
 */
package com.zentarix.client.di

import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserDataCacheProvider : Function2<Scope, ParametersHolder, UserDataCache> {
    override fun invoke(p1: Scope, p2: ParametersHolder): UserDataCache {
        return UserDataCache(
            p1.androidContext()
        )
    }
}
