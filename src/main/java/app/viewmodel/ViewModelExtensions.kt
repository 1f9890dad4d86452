package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import factories.ScopedFactory
import factories.ScopedSavedStateFactory
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Create ViewModelProvider
 * @param viewModelParameters : ViewModel parameters
 */
fun <T : ViewModel> Scope.viewModelProvider(viewModelParameters: ViewModelParameters<T>) = ViewModelProvider(viewModelParameters.viewModelStore,createFactory(viewModelParameters)
)

/**
 * Get ViewModel from the provider, keyed by the qualifier when the parameters have one
 * @param viewModelParameters : ViewModel parameters
 */
fun <T : ViewModel> ViewModelProvider.resolveViewModel(viewModelParameters: ViewModelParameters<T>, qualifier: Qualifier?, modelClass: Class<T>): T {
    // Without a qualifier the provider uses its default class-based key; with one, the key is
    // qualifier.toString(), so each qualifier gets its own instance in the same store.
    return when (viewModelParameters.qualifier) {
        null -> this.get(modelClass)
        else -> this.get(qualifier.toString(), modelClass)
    }
}

/**
 * The saved-state factory is chosen only when both the owner and the bundle are present; a missing
 * either one falls back to ScopedFactory.
 */
private fun <T : ViewModel> Scope.createFactory(viewModelParameters: ViewModelParameters<T>) =
        if (viewModelParameters.savedStateOwner != null &&
                viewModelParameters.bundle != null) {
            ScopedSavedStateFactory(this, viewModelParameters)
        } else {
            ScopedFactory(this, viewModelParameters)
        }

/**
 * Resolve ViewModel instance
 * @param viewModelParameters : ViewModel parameters
 */
fun <T : ViewModel> ViewModelProvider.getViewModel(viewModelParameters: ViewModelParameters<T>): T {
    return resolveViewModel(viewModelParameters, viewModelParameters.qualifier, viewModelParameters.clazz.java)
}
