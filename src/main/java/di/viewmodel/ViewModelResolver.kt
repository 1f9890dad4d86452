/*
 * Resolves a ViewModel of clazz for a ViewModelStoreOwner. The container is chosen by the owner's
 * type: a ComponentCallbacks owner uses its own getKoin(), and any other owner uses
 * GlobalContext.get(). Both paths pass no saved state and an owner lambda that wraps this in a
 * ViewModelStoreHolder.
 */
package di.viewmodel

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import app.viewmodel.ViewModelStoreHolder
import arguments.ArgumentsBuilder
import di.callbacks.getKoin
import di.component.ComponentViewModelResolver
import di.context.ContextViewModelResolver
import di.global.GlobalContext
import di.qualifier.Qualifier
import kotlin.reflect.KClass

fun <T : ViewModel> ViewModelStoreOwner.resolveViewModel(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    argsBuilder: (() -> ArgumentsBuilder)?
): T {
    return if (this is ComponentCallbacks) {
        ComponentViewModelResolver.resolveViewModel(
            koin = getKoin(),
            qualifier = qualifier,
            state = null,
            owner = { ViewModelStoreHolder.of(this) },
            clazz = clazz,
            parameters = argsBuilder
        )
    } else {
        ContextViewModelResolver.resolveViewModel(
            koin = GlobalContext.get(),
            qualifier = qualifier,
            state = null,
            owner = { ViewModelStoreHolder.of(this) },
            clazz = clazz,
            parameters = argsBuilder
        )
    }
}
