/*
 * Wraps the Toggleable registered under the qualifier "DebugApprover" in a DebugApprover and
 * exposes the result as a Toggleable. Resolution fails if that named definition is missing.
 */
package com.zentarix.client.di

import app.approval.DebugApprover
import com.zentarix.client.common.Toggleable
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object DebugApproverProvider : Function2<Scope, ParametersHolder, Toggleable> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Toggleable {
        return DebugApprover(
            p1.get<Toggleable>(named("DebugApprover"))
        )
    }
}
