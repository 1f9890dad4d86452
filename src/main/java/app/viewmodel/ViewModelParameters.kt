package app.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * ViewModel Parameters
 *
 * @param clazz - ViewModel class
 * @param qualifier - ViewModel qualifier
 * @param parameters - provider of the ViewModel parameters
 * @param bundle - optional arguments bundle
 * @param viewModelStore - the ViewModelStore keeping the ViewModels
 * @param savedStateOwner - the optional SavedStateRegistryOwner
 */
class ViewModelParameters<T : Any>(
        val clazz: KClass<T>,
        val qualifier: Qualifier?,
        val parameters: (() -> ParametersHolder)?,
        val bundle: Bundle?,
        val viewModelStore: ViewModelStore,
        val savedStateOwner: SavedStateRegistryOwner?
)
