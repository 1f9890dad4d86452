/*
 * Builds a NewFeatureApprover as the Toggleable, from UserDataCache and a feature name that
 * callers must pass as String parameter 0.
 */
package com.zentarix.client.di

import app.approval.NewFeatureApprover
import com.zentarix.client.common.Toggleable
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val FeatureCommonDefinition: Function2<Scope, ParametersHolder, Toggleable> = { scope, params ->
    val featureName = params.elementAt<String>(0, String::class)
    NewFeatureApprover(userDataCache = scope.get(), featureName)
}
