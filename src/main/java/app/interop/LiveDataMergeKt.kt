/*
 * Merges several LiveData sources into one MediatorLiveData. Each source writes its latest value
 * into its own slot of a shared array, and once every slot has received a value, each change runs
 * the transform to set the result. A private sentinel marks empty slots, so a null value still
 * counts as received.
 */
package app.interop

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

private val UNINITIALIZED = Any()

fun <T1: Any, T2: Any, T3: Any, R: Any> combineLatest(source1: LiveData<T1>, source2: LiveData<T2>, source3: LiveData<T3>,
                                                      transform: (T1, T2, T3) -> R): LiveData<R> =
    mergeSources(arrayOf(source1, source2, source3), EmptyArrayFactory) { combineInternal, values ->
        @Suppress("UNCHECKED_CAST")
        combineInternal.setValue(transform(
            values[0] as T1,
            values[1] as T2,
            values[2] as T3))
    }

/**
 * [LiveData]-источник, объединяющий значения нескольких [LiveData]-источников.
 *
 * Преобразование вызывается при каждом изменении любого из источников, но только
 * после того, как каждый источник хотя бы раз предоставил значение (в том числе `null`).
 */
fun <T, R: Any> mergeSources(
    sources: Array<out LiveData<out T>>,
    arrayFactory: () -> Array<T>?,
    transform: (MutableLiveData<R>, Array<T>) -> Unit): LiveData<R> {
    val result = MediatorLiveData<R>()
    val totalInitializeCount = sources.size
    // With no sources the result never emits.
    if (totalInitializeCount == 0) {
        return result
    }


    @Suppress("UNCHECKED_CAST")
    val values: Array<T> = arrayOfNulls<Any>(totalInitializeCount).apply { fill(UNINITIALIZED) } as Array<T>
    var incompleteInitializeCount = totalInitializeCount
    val singleUpdateSource = ignoreFirstNullValueObserver@ { u: Int, v: T ->
        val previousValue = values[u]
        values[u] = v

        // Only a slot's first value lowers the counter: with three sources emitting A, A, B, C it
        // goes 3, 2, 2, 1, 0, and the transform first runs on C.
        if (previousValue === UNINITIALIZED) {
            incompleteInitializeCount -= 1
        }

        if (incompleteInitializeCount != 0) {
            return@ignoreFirstNullValueObserver
        }

        // When the factory returns null, the transform gets the live shared array, which later
        // updates overwrite.
        val output = arrayFactory()

        if (output == null) {
            transform(result, values)
        } else {
            values.copyInto(output)
            transform(result, output)
        }
    }

    for (i in 0 until totalInitializeCount) {
        val source = sources[i]
        // Each observer captures its own index i.
        result.addSource(source) { v ->
            singleUpdateSource(i, v)
        }
    }
    return result
}
