package com.zentarix.client.common

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that returns null if the argument is not set.
 */
class NullableFragmentArgumentDelegate<out T>(private val argName: String) : ReadOnlyProperty<Fragment, T?> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T? {
        // Returns null both when the fragment has no bundle and when the key is absent.
        return thisRef.arguments?.get(argName) as T?
    }
}
