/*
 * Provides a TutorialModel built from the Android context. UserApproverProvider resolves this type
 * when it creates the TutorialApprover.
 */
package com.zentarix.client.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tutorial.TutorialModel

internal object ContextUtilityProvider : Function2<Scope, ParametersHolder, TutorialModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TutorialModel {
        return TutorialModel(
            p1.androidContext()
        )
    }
}
