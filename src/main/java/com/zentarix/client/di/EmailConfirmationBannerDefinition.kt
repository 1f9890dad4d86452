/*
 * Singleton definition object that returns a fresh EmailConfirmationBannerUseCaseImpl on each
 * call; the return type is inferred as that class, a subtype of the declared
 * EmailConfirmationBannerUseCase.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.EmailConfirmationBannerUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.EmailConfirmationBannerUseCase

object EmailConfirmationBannerDefinition :
    Function2<Scope, ParametersHolder, EmailConfirmationBannerUseCase> {
    override fun invoke(
        scope: Scope,
        args: ParametersHolder
    ) = EmailConfirmationBannerUseCaseImpl()
}
