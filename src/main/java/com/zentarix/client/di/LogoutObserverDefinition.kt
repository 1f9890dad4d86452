/*
 * Creates a LogoutObserver with no dependencies; scope and parameters are both ignored.
 */
package com.zentarix.client.di

import com.zentarix.client.model.LogoutObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val LogoutObserverDefinition: Function2<Scope, ParametersHolder, LogoutObserver> = { _, _ ->
    LogoutObserver()
}
