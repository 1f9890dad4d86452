/*
 * Pairs a ViewModelStore with an optional SavedStateRegistryOwner, and fromOwner takes only the
 * owner's store, leaving the saved-state owner null.
 */
package app.viewmodel

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

/**
 * @param savedStateOwner - the optional SavedStateRegistryOwner
 * @param store - the ViewModelStore
 */
class ViewModelStoreHolder(val store: ViewModelStore, val savedStateOwner: SavedStateRegistryOwner? = null) {

    companion object Factory {

        fun fromOwner(storeOwner: ViewModelStoreOwner) = ViewModelStoreHolder(storeOwner.viewModelStore)

    }
}
