package com.zentarix.client.di

import analytics.CriticalEventLogger
import analytics.FirebaseAnalyticsTracker
import analytics.PlayerOpenTimer
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import app.analytics.AnalyticsTracker

private val appModule = module {
    // androidContext() throws unless Koin was started with an Android context.
    single { FirebaseAnalytics.getInstance(androidContext()) }
    single { AnalyticsTracker() }
    // Both arguments are resolved by type from the singles in this module.
    single { PlayerOpenTimer(get(), get()) }
    single { FirebaseAnalyticsTracker(get(), get()) }
    single { CriticalEventLogger(androidApplication()) }
}

fun getAppModule() = appModule
