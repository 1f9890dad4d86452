package ui.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.x0_2
import androidx.compose.runtime.y0_2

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
    composer.d(key)
    val result = composer.e().let {
        when {
            // Only a value identical to Composer.a.a() leads to a new instance being created and
            // stored; any other value must be a ComposableLambdaImpl or the cast throws.
            it === Composer.a.a() -> ComposableLambdaImpl(key, tracked).also {
                composer.F(it)
            }
            else -> it
        } as ComposableLambdaImpl
    }
    // block is passed on every call, whether the instance was reused or just created.
    result.g(block)
    composer.J()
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
    ComposableLambdaImpl(key, tracked).also { it.g(block) }

/**
 * True if [L] is null, or if both are [y0_2] and [L] is not [y0_2.q], equals [other] or has the
 * same [y0_2.i] as [other].
 */
fun areEquivalent(L: x0_2?, other: x0_2): Boolean =
    if (L != null) {
        when {
            // A non-null L gives false whenever either side is not y0_2, even when the two are
            // equal.
            L is y0_2 && other is y0_2 -> {
                if (L.q()) L == other || L.i() == other.i()
                else true
            }
            else -> false
        }
    } else true
