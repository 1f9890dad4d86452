/*
 * Binds IntentFactory to a new PasscodeIntentProvider, taking nothing from the scope or the
 * parameters.
 */
package com.zentarix.client.di

import com.zentarix.client.common.IntentFactory
import com.zentarix.client.features.PasscodeIntentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val FeatureDefinition: Function2<Scope, ParametersHolder, IntentFactory> = { _, _ ->
    PasscodeIntentProvider()
}
