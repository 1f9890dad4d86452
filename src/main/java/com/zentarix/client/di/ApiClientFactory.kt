/*
 * Koin definition that builds a new BitmapCache around the Android context registered with Koin
 * and ignores its resolution parameters.
 */
package com.zentarix.client.di

import app.cache.BitmapCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiClientFactory : Function2<Scope, ParametersHolder, BitmapCache> {
    override fun invoke(state: Scope, args: ParametersHolder): BitmapCache = BitmapCache(state.androidContext())
}
