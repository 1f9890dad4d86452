/*
 * Koin definition that wraps a caller-supplied Intent in a ForceCloseApprover and exposes it as a
 * Toggleable.
 */
package com.zentarix.client.di

import android.content.Intent
import app.approval.ForceCloseApprover
import com.zentarix.client.common.Toggleable
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IntentHandlerFactory : Function2<Scope, ParametersHolder, Toggleable> {
    override fun invoke(state: Scope, args: ParametersHolder): Toggleable {
        // The first parameter must be an Intent, and resolving without parameters throws.
        val (intent: Intent) = args
        return ForceCloseApprover(intent = intent)
    }
}
