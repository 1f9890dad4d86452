/*
 * Builds a TutorialApprover, exposed as a Toggleable, from the TutorialModel and UserDataCache
 * resolved from the scope. Both come from their own provider definitions in this package.
 */
package com.zentarix.client.di

import app.approval.TutorialApprover
import com.zentarix.client.common.Toggleable
import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tutorial.TutorialModel

internal object UserApproverProvider : Function2<Scope, ParametersHolder, Toggleable> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Toggleable {
        return TutorialApprover(
            p1.get<TutorialModel>(),
            p1.get<UserDataCache>()
        )
    }
}
