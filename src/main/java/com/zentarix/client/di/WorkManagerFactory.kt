/*
 * Koin definition that returns the WorkManager instance that WorkManager.getInstance gives for the
 * Android context registered with Koin.
 */
package com.zentarix.client.di

import androidx.work.WorkManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WorkManagerFactory : Function2<Scope, ParametersHolder, WorkManager> {
    override fun invoke(state: Scope, args: ParametersHolder): WorkManager = WorkManager.getInstance(state.androidContext())
}
