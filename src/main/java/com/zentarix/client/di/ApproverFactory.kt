/*
 * Koin definition that supplies Toggleable as a DebuggableApprover built from the Android context
 * registered with Koin and does not read its resolution parameters.
 */
package com.zentarix.client.di

import app.approval.DebuggableApprover
import com.zentarix.client.common.Toggleable
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApproverFactory : Function2<Scope, ParametersHolder, Toggleable> {
    override fun invoke(state: Scope, args: ParametersHolder): Toggleable = DebuggableApprover(applicationContext = state.androidContext())
}
