/*
 * A mutable counter that adds a signed delta on each call.
 */
package app.counter

data class DeltaCounter(var count: Int = 0) {

    fun increment(delta: Int) {
        count += delta
    }
}
