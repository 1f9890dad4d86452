/*
 * Caches parsed vector images by theme and resource id, holding each entry through a weak
 * reference so an entry nothing else uses can be garbage collected. Lookups return null for
 * entries that are missing or already collected. After a configuration change, removeStale drops
 * collected entries and entries whose recorded config flags the change affects.
 */
package vectorcache

import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.ui.graphics.vector.ImageVector
import java.lang.ref.WeakReference

class ImageVectorCache {
    data class Key(val theme: Resources.Theme, val id: Int)

    data class ImageVectorEntry(val imageVector: ImageVector, val configFlags: Int)

    private val entries = HashMap<Key, WeakReference<ImageVectorEntry>>()

    fun clear() {
        entries.clear()
    }

    fun getEntry(key: Key): ImageVectorEntry? {
        return entries[key]?.get()
    }

    fun removeStale(configChanges: Int) {
        val it = entries.iterator()
        while (it.hasNext()) {
            val obj = it.next()
            val imageVectorEntry = obj.value.get()
            // A collected entry skips the check and is removed; a live one is removed when
            // needNewResources reports that the changed bits touch its flags.
            val needNewResources = if (imageVectorEntry == null) false else Configuration.needNewResources(
                configChanges,
                imageVectorEntry.configFlags
            )
            if (imageVectorEntry == null || needNewResources) {
                it.remove()
            }
        }
    }

    fun put(key: Key, imageVectorEntry: ImageVectorEntry) {
        entries[key] = WeakReference(imageVectorEntry)
    }
}
