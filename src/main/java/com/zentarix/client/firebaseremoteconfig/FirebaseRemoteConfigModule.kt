/*
 * Koin module that provides one shared RemoteConfigManager for injection.
 */
package com.zentarix.client.firebaseremoteconfig

import org.koin.dsl.module

val firebaseRemoteConfigModule = module {
    single { RemoteConfigManager() }
}
