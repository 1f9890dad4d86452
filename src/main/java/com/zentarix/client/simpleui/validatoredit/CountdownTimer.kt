/*
 * Counts down on a Dispatchers.Default coroutine, calling onTick about once a second. With seconds
 * = 3, the ticks are 3, 2, 1, 0. Starting again cancels any run already going, so only one
 * countdown ticks at a time.
 */
package com.zentarix.client.simpleui.validatoredit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class CountdownTimer(private val seconds: Int, private val onTick: (seconds: Int) -> Unit) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var job: Job? = null

    /** Returns whether a countdown was running. */
    fun cancel(): Boolean {
        // This is false after a countdown ends by itself, because the job is then inactive.
        val running = job?.isActive == true
        job?.cancel()
        job = null
        return running
    }

    fun startCountdownAtFixedRate() {
        cancel()
        job = scope.launch {
            var counter = seconds
            while (isActive) {
                onTick(counter)
                counter--
                // cancels the running coroutine's scope
                if (counter < 0) cancel()
                // After the zero tick, this delay fails with cancellation, which ends the loop.
                delay(1000)
            }
        }
    }
}
