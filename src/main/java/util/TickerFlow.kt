/*
 * A cold timer flow, so each collector runs its own loop of ticks.
 */
package util

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration

/** Emits Unit after [initialDelay], then once every [period], until the collector is cancelled. */
fun tickerFlow(period: Duration, initialDelay: Duration = Duration.ZERO): Flow<Unit> = flow {
    delay(initialDelay)
    while (true) {
        emit(Unit)
        // emit returns only after the collector has handled the value, so a slow collector widens
        // each gap beyond period.
        delay(period)
    }
}
