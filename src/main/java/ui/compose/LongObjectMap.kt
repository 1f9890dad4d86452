/*
 * Maps Long keys to values held in parallel arrays sorted by key. Lookups use a binary search.
 * plus returns a new map with one more entry and leaves this one unchanged, while replace
 * overwrites a value in place.
 */
package ui.compose

/**
 * The arrays are stored as given. Their first size keys must be in ascending order for findIndex
 * to work.
 */
class LongObjectMap(size: Int, keys: LongArray, values: Array<Any?>) {
    private val size: Int
    private val keys: LongArray
    private val values: Array<Any?>
    private fun findIndex(key: Long): Int {
        if (size == 0) return -1
        if (size == 1) {
            // With a single key, the result is 0 on a match and a negative number otherwise.
            return if (keys[0] == key) 0 else if (keys[0] > key) -2 else -1
        }
        var high = size - 1
        var low = 0
        while (low <= high) {
            // ushr binds more loosely than +, so this computes (low + high) ushr 1.
            val mid = low + high ushr 1
            val midVal = keys[mid] - key
            if (midVal < 0L) low = mid + 1 else if (midVal > 0L) high = mid - 1 else return mid // key found
        }
        // Every miss is negative, and get treats any negative index as not found.
        return -(low + 1) // key not found.
    }

    fun get(key: Long): Any? {
        val index = findIndex(key)
        return if (index >= 0) values[index] else null
    }

    fun plus(key: Long, value: Any?): LongObjectMap {
        // Entries with null values are dropped from the copy. For example, three entries with one
        // null value plus the new pair give a size of 3.
        val currentSize = values.count { it != null } + 1
        val keys = LongArray(currentSize)
        val values = arrayOfNulls<Any>(currentSize)
        var oldIndex = 0
        var newIndex = 0
        if (currentSize > 1) {
            while (newIndex < currentSize && oldIndex < size) {
                val currentKey = this.keys[oldIndex]
                val currentValue = this.values[oldIndex]
                // Inserting 7 into keys [1, 5, 9] copies 1 and 5, then puts 7 before 9.
                if (currentKey > key) {
                    keys[newIndex] = key
                    values[newIndex] = value
                    newIndex++
                    break
                } else {
                    if (currentValue != null) {
                        keys[newIndex] = currentKey
                        values[newIndex] = currentValue
                        newIndex++
                    }
                    oldIndex++
                }
            }
            // When every old entry was consumed, no larger key was found, so the new pair goes
            // last.
            if (oldIndex == size) {
                keys[currentSize - 1] = key
                values[currentSize - 1] = value
            } else {
                while (newIndex < currentSize) {
                    val currentKey = this.keys[oldIndex]
                    val currentValue = this.values[oldIndex]
                    if (currentValue != null) {
                        keys[newIndex] = currentKey
                        values[newIndex] = currentValue
                        newIndex++
                    }
                    oldIndex++
                }
            }
        } else {
            // Reached when the map is empty or all its values are null.
            keys[0] = key
            values[0] = value
        }
        return LongObjectMap(currentSize, keys, values)
    }

    fun replace(key: Long, value: Any?): Boolean {
        val index = findIndex(key)
        if (index < 0) return false
        // This changes the array shared with whoever built this map.
        values[index] = value
        return true
    }

    init {
        this.size = size
        this.keys = keys
        this.values = values
    }
}
