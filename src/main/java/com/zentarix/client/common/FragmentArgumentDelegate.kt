/*
 * Reads a fragment argument by key on every property access and casts it to the declared type.
 */
package com.zentarix.client.common

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that gets argument value from [Fragment]
 */
class FragmentArgumentDelegate<T> constructor(private val argName: String) : ReadOnlyProperty<Fragment, T> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // requireArguments throws IllegalStateException when the fragment has no arguments bundle.
        return thisRef.requireArguments().get(argName) as T
    }
}
