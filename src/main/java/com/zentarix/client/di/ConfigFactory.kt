/*
 * Koin definition that returns a new DefaultApprover with no dependencies and ignores the
 * resolution parameters.
 */
package com.zentarix.client.di

import app.approval.DefaultApprover
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfigFactory : Function2<Scope, ParametersHolder, DefaultApprover> {
    override fun invoke(state: Scope, args: ParametersHolder) = DefaultApprover()
}
