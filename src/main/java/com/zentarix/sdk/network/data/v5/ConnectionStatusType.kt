/*
 * Marks devices that can be switched off for a time and gives Java-style function access to their
 * power status.
 */
package com.zentarix.sdk.network.data.v5

/**
 * A device that can be turned off for a while: turnedOffUntil is in seconds, negative for off
 * until turned on again, and 0 or past for on.
 */
interface ConnectionStatus {
    val turnedOffUntil: Long
}

/**
 * The same as the powerStatus property, for Kotlin callers that call it as a function.
 */
fun ConnectionStatus.getPowerStatus(): PowerStatus = powerStatus
