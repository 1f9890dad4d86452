package com.zentarix.client.common

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty

/**
 * Creates delegate that can be used to define required [Fragment]'s argument.
 * @param argName argument key.
 */
fun <T> Fragment.fragmentArgument(argName: String): ReadOnlyProperty<Fragment, T> {
    // The value is read on each property access and not cached, so later argument changes are
    // seen.
    return FragmentArgumentDelegate(argName)
}
/**
 * Creates delegate that can be used to define an optional [Fragment]'s argument.
 * @param argName argument key.
 */
fun <T> Fragment.optionalFragmentArgument(argName: String): ReadOnlyProperty<Fragment, T?> {
    return NullableFragmentArgumentDelegate(argName)
}
