/*
 * Exposes one boolean that callers can read but not set.
 */
package com.zentarix.client.common

/**
 * Read-only on/off flag; implementers decide when it changes.
 */
interface Toggleable {

    val isEnabled: Boolean
}
