/*
 * Koin factory providing a PropertyHolder of a nullable File, implemented by a LogDirHolder built
 * from the Android context.
 */
package com.zentarix.client.di

import app.device.LogDirHolder
import app.device.PropertyHolder
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CacheDirDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): PropertyHolder<File?> {
        // androidContext() throws unless Koin was started with an Android context.
        return LogDirHolder(scope.androidContext())
    }
}
