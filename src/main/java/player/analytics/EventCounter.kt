/*
 * Numbers each occurrence of an event from zero and, when enabled, writes that number into a
 * bundle under the transitions key; the count advances even when disabled.
 */
package player.analytics

import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

class EventCounter(val name: String, private val enabled: Boolean = true) {
    val transitionsName = "${name}_transitions"
    private val counter: AtomicInteger = AtomicInteger()

    fun count(bundle: Bundle): Int {
        val current = counter.getAndIncrement()
        if (enabled)
            bundle.putTaggedInt(transitionsName, current)
        return current
    }
}
