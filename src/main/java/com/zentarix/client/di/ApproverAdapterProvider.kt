/*
 * Koin definition that builds an AfterLoginApprover around the AfterLoginDataRepository resolved
 * from the same scope. Resolution fails if no repository definition is registered.
 */
package com.zentarix.client.di

import app.approval.AfterLoginApprover
import com.zentarix.client.model.data.AfterLoginDataRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApproverAdapterProvider : Function2<Scope, ParametersHolder, AfterLoginApprover> {
    override fun invoke(p1: Scope, p2: ParametersHolder): AfterLoginApprover {
        return AfterLoginApprover(
            p1.get<AfterLoginDataRepository>()
        )
    }
}
