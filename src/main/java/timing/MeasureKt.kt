/*
 * Times a block with kotlin.time's monotonic measurement and returns the elapsed time as
 * fractional milliseconds, either alone or paired with the block's result.
 */
package timing

import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.measureTime
import kotlin.time.measureTimedValue

@OptIn(ExperimentalTime::class)
fun measureMillis(code: () -> Unit): Double {
    val elapsed = measureTime { code() }
    return elapsed.toDouble(DurationUnit.MILLISECONDS)
}

@OptIn(ExperimentalTime::class)
fun <T> measureWithResult(code: () -> T): Pair<T, Double> {
    val res = measureTimedValue { code() }
    return res.value to res.duration.toDouble(DurationUnit.MILLISECONDS)
}
