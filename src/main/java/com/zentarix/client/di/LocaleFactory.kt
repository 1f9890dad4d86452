/*
 * Koin definition that derives a Locale by resolving the Context from the scope and calling the
 * getLocale extension on it.
 */
package com.zentarix.client.di

import android.content.Context
import com.zentarix.client.utility.getLocale
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.Locale

internal object LocaleFactory : Function2<Scope, ParametersHolder, Locale> {
    override fun invoke(state: Scope, args: ParametersHolder): Locale = state.get<Context>().getLocale()
}
