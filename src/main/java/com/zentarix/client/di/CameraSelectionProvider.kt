/*
 * Builds a WizardContext whose only dependency is the CamerasProvider resolved from the scope, so
 * the wizard reads cameras through whichever CamerasProvider instance Koin supplies.
 */
package com.zentarix.client.di

import app.wizard.flow.WizardContext
import com.zentarix.client.ui.cameras.CamerasProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraSelectionProvider : Function2<Scope, ParametersHolder, WizardContext> {
    override fun invoke(p1: Scope, p2: ParametersHolder): WizardContext {
        return WizardContext(
            p1.get<CamerasProvider>()
        )
    }
}
