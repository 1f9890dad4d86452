package com.zentarix.client.di

import app.approval.AfterLoginApprover
import com.zentarix.client.model.data.AfterLoginDataRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApproverAdapterProvider : Function2<Scope, DefinitionParameters, AfterLoginApprover> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): AfterLoginApprover {
        // Fails unless an AfterLoginDataRepository definition is reachable from the scope this is
        // resolved in.
        return AfterLoginApprover(
            p1.get<AfterLoginDataRepository>()
        )
    }
}
