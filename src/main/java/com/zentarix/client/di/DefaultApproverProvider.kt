/*
 * Supplies a DefaultApprover as a Toggleable. It takes no dependencies, so resolving it never
 * pulls other definitions from the scope.
 */
package com.zentarix.client.di

import app.approval.DefaultApprover
import com.zentarix.client.common.Toggleable
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultApproverProvider : Function2<Scope, ParametersHolder, Toggleable> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Toggleable {
        return DefaultApprover()
    }
}
