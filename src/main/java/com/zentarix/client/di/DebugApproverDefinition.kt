/*
 * Koin factory that provides a Toggleable as a NotDebugApprover wrapping the binding named
 * DebugApprover from the scope.
 */
package com.zentarix.client.di

import app.approval.NotDebugApprover
import com.zentarix.client.common.Toggleable
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope

internal object DebugApproverDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): Toggleable {
        return NotDebugApprover(scope.get(qualifier("DebugApprover")))
    }
}
