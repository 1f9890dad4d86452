/*
 * Binds PasswordVerifier to a new VerifyInteractorImpl, which takes no constructor arguments from
 * the scope.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.VerifyInteractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.PasswordVerifier

val VerifyInteractorDefinition: (Scope, ParametersHolder) -> PasswordVerifier =
    { _, _ -> VerifyInteractorImpl() }
