package app.factory

import androidx.compose.ui.Modifier

/**
 * Provides [value] under [key].
 */
interface ModifierLocalProvider<T> : Modifier.Element {
    /**
     * Holders don't override equals, so each holder instance is a distinct key.
     */
    val key: DefaultFactoryHolder<T>

    val value: T
}
