/*
 * Singleton function object that Koin can call as a definition: it wraps the AuthRepository from
 * the scope in a new VendorsRepository.
 */
package com.zentarix.client.di

import app.vendors.VendorsRepository
import com.zentarix.client.model.data.AuthRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AuthSessionWrapperDefinition : Function2<Scope, ParametersHolder, VendorsRepository> {
    override fun invoke(
        scope: Scope,
        args: ParametersHolder
    ): VendorsRepository = VendorsRepository(
        scope.get<AuthRepository>()
    )
}
