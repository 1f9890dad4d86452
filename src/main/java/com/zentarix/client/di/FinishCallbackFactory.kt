/*
 * Koin definition that wraps a caller-supplied callback in a CancelStartReceiver and exposes it as
 * FinishReceiver.
 */
package com.zentarix.client.di

import app.livedata.FinishReceiver
import com.zentarix.client.utility.CancelStartReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FinishCallbackFactory : Function2<Scope, ParametersHolder, FinishReceiver> {
    override fun invoke(state: Scope, args: ParametersHolder): FinishReceiver {
        // The first parameter must be a () -> Unit, and resolving without parameters throws.
        val (block: () -> Unit) = args
        return CancelStartReceiver(onFinish = block)
    }
}
