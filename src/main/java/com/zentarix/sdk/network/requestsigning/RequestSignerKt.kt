/*
 * Milliseconds since boot, from a clock that never goes backwards.
 */
package com.zentarix.sdk.network.requestsigning

import android.os.SystemClock

internal fun monotonicTick(): Long = SystemClock.elapsedRealtime()
