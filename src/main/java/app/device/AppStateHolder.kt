/*
 * Every accessor reads or writes the one volatile field; nothing notifies readers of a change.
 */
package app.device

/**
 * Holds one value that can be replaced, null until one is set when created empty; Koin hands out
 * one holder per qualifier so that the app's parts share the value. get/set/publish and the value
 * property read and write the same value.
 */
open class AppStateHolder<T>(initialValue: T?) {

    /**
     * Volatile, so a write on one thread is seen by reads on others; a read followed by a write is
     * not atomic.
     */
    @Volatile
    var value: T? = initialValue

    fun get(): T? = value

    fun set(newValue: T?) {
        value = newValue
    }

    fun publish(newValue: T?) {
        value = newValue
    }
}
