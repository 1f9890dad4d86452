/*
 * Reports a caught exception to a crash-reporting service implementation.
 */
package com.zentarix.feature.abstraction

interface CrashlyticsServiceFeature {
    fun logException(e: Exception)
}
