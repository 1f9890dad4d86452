/*
 * Stores one integer under two derived keys, as text and as number.
 */
package player.analytics

import android.os.Bundle

fun Bundle.putTaggedInt(name: String, value: Int) {
    putString("${name}_s", value.toString())
    putInt("${name}_i", value)
}
