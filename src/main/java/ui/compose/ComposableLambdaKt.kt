@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ui.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * Shifts [bits] into the three-bit field of [slot]; ten fields fit in an int, above its lowest bit.
 */
fun packSlot(bits: Int, slot: Int) = bits shl (slot % 10 * 3 + 1)

/**
 * Puts the value 2 into the field of [slot].
 */
fun packIndexSlot(slot: Int) = packSlot(2, slot)

/**
 * Puts the value 1 into the field of [slot].
 */
fun packFlagSlot(slot: Int) = packSlot(1, slot)

/**
 * Reuses the [ComposableLambdaImpl] remembered by [composer] in the group of [key], or creates one
 * for [key] and [tracked] and remembers it, then updates it with [block].
 */
fun rememberComposableLambda(
    composer: Composer,
    key: Int,
    tracked: Boolean,
    block: Any
): ComposableLambda {
    composer.startReplaceableGroup(key)
    val result = composer.rememberedValue().let {
        when {
            // Only a value identical to Composer.Empty leads to a new instance being created and
            // stored; any other value must be a ComposableLambdaImpl or the cast throws.
            it === Composer.Empty -> ComposableLambdaImpl(key, tracked, block).also {
                composer.updateRememberedValue(it)
            }
            else -> it
        } as ComposableLambdaImpl
    }
    // block is passed on every call, whether the instance was reused or just created.
    result.update(block)
    composer.endReplaceableGroup()
    return result
}

/**
 * Creates a [ComposableLambdaImpl] for [key] and [tracked] that is not remembered and updates it
 * with [block].
 */
fun composableLambdaInstance(
    key: Int,
    tracked: Boolean,
    block: Any
): ComposableLambda =
    ComposableLambdaImpl(key, tracked, block).also { it.update(block) }

/**
 * True if [L] is null, or if both are [RecomposeScopeImpl] and [L] is not [RecomposeScopeImpl.valid], equals [other] or has the
 * same [RecomposeScopeImpl.anchor] as [other].
 */
fun areEquivalent(L: RecomposeScope?, other: RecomposeScope): Boolean =
    if (L != null) {
        when {
            // A non-null L gives false whenever either side is not RecomposeScopeImpl, even when the two are
            // equal.
            L is RecomposeScopeImpl && other is RecomposeScopeImpl -> {
                if (L.valid) L == other || L.anchor == other.anchor
                else true
            }
            else -> false
        }
    } else true
