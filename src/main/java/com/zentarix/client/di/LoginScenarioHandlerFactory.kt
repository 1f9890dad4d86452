/*
 * Koin definition that builds a LoginScenarioRouter as the LoginScenarioHandler. Every
 * collaborator is resolved from the scope. The OTP approver is found by its DefaultApprover type,
 * and the tutorial and registration approvers are found by named qualifiers. The error resolver
 * and both repositories are inferred from the constructor parameter types.
 */
package com.zentarix.client.di

import app.approval.DefaultApprover
import com.zentarix.client.features.LoginScenarioRouter
import com.zentarix.feature.abstraction.LoginScenarioHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object LoginScenarioHandlerFactory : Function2<Scope, ParametersHolder, LoginScenarioHandler> {
    override fun invoke(state: Scope, args: ParametersHolder): LoginScenarioHandler
            = LoginScenarioRouter(
                otpFeatureApprover = state.get<DefaultApprover>(),
                errorMessageResolver = state.get(),
                isNeedToRunTutorialApprover = state.get(named("NeedToRunTutorialApprover")),
                registrationFeatureApprover = state.get(named("RegistrationFeatureApprover")),
                authRepository = state.get(),
                afterLoginDataRepository = state.get()
            )
}
