/*
 * Keeps only the logger as a property; the Firebase parameter is not stored.
 */
package analytics

import com.google.firebase.analytics.FirebaseAnalytics
import logging.Logger
import org.koin.core.component.KoinComponent

class FirebaseAnalyticsTracker(
    firebaseAnalytics: FirebaseAnalytics,
    private val logger: Logger
) : KoinComponent {

    companion object
}
