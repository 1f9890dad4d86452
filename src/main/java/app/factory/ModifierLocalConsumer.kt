/*
 * Lets a Compose modifier element read modifier-local values through the scope it is handed.
 */
package app.factory

import androidx.compose.ui.Modifier
import androidx.compose.ui.modifier.ModifierLocalReadScope

/**
 * Receives a [ModifierLocalReadScope] through [onModifierLocalsChanged].
 */
interface ModifierLocalConsumer : Modifier.Element {
    fun onModifierLocalsChanged(scope: ModifierLocalReadScope)
}
