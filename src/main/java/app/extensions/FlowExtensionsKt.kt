package app.extensions

import kotlinx.coroutines.flow.SharedFlow

/**
 * The latest replayed value, or null when the replay cache is empty, e.g. with replay 0 or before
 * any emission.
 */
public val <T> SharedFlow<T>.firstValue: T?
    get() = replayCache.firstOrNull()
