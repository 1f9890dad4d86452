/*
 * Maps turnedOffUntil, scaled by 1000, to a PowerStatus by comparing it with the system clock in
 * milliseconds.
 */
package com.zentarix.sdk.network.data.v5

/**
 * Helper property to get device's power status
 */
val ConnectionStatus.powerStatus: PowerStatus
    get() {
        val currentUtcTime = System.currentTimeMillis()
        val turnedOffUntilTimestamp = turnedOffUntil * 1000
        return when {
            // A negative value counts as turned off permanently and is checked before the clock
            // comparison.
            turnedOffUntilTimestamp < 0 -> PowerStatus.TurnedOff.Permanently
            // For example, 2000 becomes 2,000,000 ms, which is earlier than the current clock, so
            // the status is TurnedOn; zero is also TurnedOn.
            turnedOffUntilTimestamp > currentUtcTime -> PowerStatus.TurnedOff.Temporarily(turnedOffUntilTimestamp)
            else -> PowerStatus.TurnedOn
        }
    }
