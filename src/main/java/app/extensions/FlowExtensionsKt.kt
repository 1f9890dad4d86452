package app.extensions

import kotlinx.coroutines.flow.SharedFlow

/**
 * Null when the replay cache is empty, e.g. with replay 0 or before any emission.
 */
public val <T> SharedFlow<T>.firstValue: T?
    get() = replayCache.firstOrNull()
