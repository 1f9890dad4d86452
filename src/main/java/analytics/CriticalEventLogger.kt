/*
 * Sends each CriticalFuncEvent to Firebase Analytics as a "critical_func_event" event; both the
 * device identifier and the Firebase instance come from Koin, so they must be registered before
 * the first logEvent call.
 */
package analytics

import android.os.Build
import android.os.Bundle
import app.device.DeviceUid
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CriticalEventLogger constructor(context: android.content.Context) : KoinComponent {

    private val user: DeviceUid by inject()

    private val firebaseAnalytics: FirebaseAnalytics by inject()

    fun logEvent(event: CriticalFuncEvent) {
        firebaseAnalytics.logEvent(
            "critical_func_event",
            Bundle().apply {
                putString("event_description", event.toString())
                // Repeats the event text, then appends the device uid value and
                // Build.MANUFACTURER, giving text like "sync, failed, null, null. User <uid>,
                // <manufacturer> " with a trailing space.
                putString(
                    "event_for_user",
                    "${event}. User ${user.value}, ${Build.MANUFACTURER} "
                )
            }
        )
    }

}
