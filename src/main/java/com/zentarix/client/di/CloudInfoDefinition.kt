/*
 * Koin factory that yields a NetworkSdkConfigurer backed by NetworkSdkProvider, combining the
 * CloudInfo-named binding, the Android context, six type-inferred lookups and a boolean flag.
 */
package com.zentarix.client.di

import com.zentarix.client.common.NetworkSdkConfigurer
import com.zentarix.client.common.Toggleable
import com.zentarix.client.utility.NetworkSdkProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope

internal object CloudInfoDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): NetworkSdkConfigurer {
        // The final argument is read once from the StethoUseApprover toggle's isEnabled, so the
        // provider receives that value, not the toggle.
        return NetworkSdkProvider(scope.get(qualifier("CloudInfo")), scope.get(), scope.androidContext(),
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get<Toggleable>(qualifier("StethoUseApprover")).isEnabled)
    }
}
