/*
 * Supplies an AccessTokenChangeListener, given the FcmEventsTracker and the application context
 * from the scope, to observe the status of calls that yield an AccessToken.
 */
package com.zentarix.client.di

import com.zentarix.client.utility.AccessTokenChangeListener
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import app.fcm.FcmEventsTracker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The declared type is the generic interface, so consumers depend on
 * CallStatusListener<AccessToken>, not the concrete class.
 */
val CallStatusListenerDefinition: Function2<Scope, ParametersHolder, CallStatusListener<AccessToken>> =
    { scope, _ ->
        AccessTokenChangeListener(
            fcmEventsTracker = scope.get<FcmEventsTracker>(),
            applicationContext = scope.androidContext()
        )
    }
