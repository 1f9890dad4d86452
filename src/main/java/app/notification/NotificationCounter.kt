/*
 * Keeps a per-event-type notification counter stored in UserDataCache and mirrors the combined
 * total into a StateFlow that observers can collect. Adding and resetting counts always writes the
 * cache first and then republishes to the flow, so the flow stays in step with the cache.
 * clearNotifications resets the counts and then cancels the system notifications whose ids are the
 * event type values. buildNotificationMessage picks a localized template by event type, and its
 * default branch reads the same stored per-type count.
 */
package app.notification

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.telephony.PhoneNumberUtils
import androidx.core.content.ContextCompat
import app.extensions.SameDayChecker
import app.interop.hasPermission
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.CameraEventType
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.services.firebase.fcm.FcmStatus
import com.zentarix.client.services.firebase.fcm.FcmUtils
import com.zentarix.client.ui.findCountryByPhone
import com.zentarix.client.utility.PlaceholderStrings
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NotificationCounter(
    private val applicationContext: Context,
    private val userDataCache: UserDataCache,
) {

    /**
     * Seeded once from the cache at construction; after that only this class's methods update it.
     */
    private val notificationsCountState = MutableStateFlow(userDataCache.notificationsCount)

    val notificationsCountFlow: StateFlow<Int> = notificationsCountState.asStateFlow()

    fun clearNotifications() {
        // Counts are cleared before cancelling, so the flow reads 0 even if the service lookup
        // below throws.
        resetNotificationsCount()
        (ContextCompat.getSystemService(applicationContext, NotificationManager::class.java)
            ?: throw IllegalStateException(
                "${NotificationManager::class.java.canonicalName} is not a supported system service."
            )).run {
            // Each event type value is used as the notification id to cancel; -1 is skipped.
            CameraEventType.ALL.forEach { eventType ->
                if (eventType != -1) {
                    this.cancel(eventType)
                }
            }
        }
    }

    /**
     * Adds to the stored count for one type, e.g. stored 3 plus count 2 saves 5, then republishes
     * the cache's total across types rather than adding to the flow value.
     */
    fun addNotificationsCount(eventType: Int, count: Int) {
        val oldCount = userDataCache.getNotificationsCount(eventType)
        userDataCache.setNotificationsCount(eventType, oldCount + count)
        notificationsCountState.value = userDataCache.notificationsCount
    }

    fun resetNotificationsCount() {
        userDataCache.clearNotificationsCount()
        notificationsCountState.value = 0
    }

    fun getNotificationsCount(eventType: Int): Int = userDataCache.getNotificationsCount(eventType)

    fun buildNotificationMessage(context: Context, event: CameraEvent): String = when (event.type) {

        22 -> {
            // A missing start or end time falls back to now; if both are missing they land on the
            // same day.
            val startTime = event.startTime?.toLong() ?: System.currentTimeMillis()
            val endTime = event.endTime?.toLong() ?: System.currentTimeMillis()
            val onSameDay = SameDayChecker.isSameDay(startTime, endTime)

            val dateFormat = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            // The end time drops the date part when both times fall on the same day, avoiding a
            // repeated date.
            val endTimeFormat = (if (onSameDay) timeFormat else dateFormat)

            // Any status other than READY is reported with the error template.
            val templateResId = if (event.archiveExportStatus == FcmStatus.READY) {
                R.string.exported_archive_ready_push_message
            } else {
                R.string.exported_archive_error_push_message
            }

            context.getString(
                templateResId,
                dateFormat.format(startTime),
                endTimeFormat.format(endTime)
            )
        }

        14 -> {
            var userName = event.ownerName
            // The owner name is replaced only when it is non-null, contacts permission is held, it
            // has no "@", it looks like a global phone number and a country is found for it.
            if (userName != null && context.hasPermission(Manifest.permission.READ_CONTACTS) &&
                !userName.contains("@") && PhoneNumberUtils.isGlobalPhoneNumber(userName)) {
                val country = findCountryByPhone(context, userName)
                if (country != null) {
                    userName = country.name
                }
            }
            context.getString(
                R.string.phone_sharing_push_message,
                userName.orEmpty(),
                event.cameraName.orEmpty()
            )
        }

        15 -> {
            val localizedDate = context.getString(mapExpirationToResId(event.displayTime))
            // Counts below 2, including 0, use the single-camera wording.
            if (event.count < 2) {
                context.getString(R.string.subscription_expires_message_one_camera, localizedDate)
            } else {
                context.getString(R.string.subscription_expires_message_many_cameras, event.count, localizedDate)
            }
        }

        16 -> {
            // Same expiration mapping as the branch above, but formatted through
            // PlaceholderStrings.
            val localizedDate = context.getString(mapExpirationToResId(event.displayTime))
            if (event.count < 2) {
                PlaceholderStrings.getFormattedString(context, R.string.subscription_expired_message_one_camera, localizedDate)
            } else {
                PlaceholderStrings.getFormattedString(
                    context,
                    R.string.subscription_expired_message_many_cameras,
                    event.count,
                    localizedDate
                )
            }
        }

        else -> {
            val eventTag = FcmUtils.getEventTag(event).eventObjectName
            val count = userDataCache.getNotificationsCount(event.type)
            // A non-null event description wins; otherwise the text is built from the event tag
            // and the stored count for that event type.
            event.description
                ?: context.getString(R.string.pushMessageEventText, eventTag, count)
        }
    }

    // Maps the relative expiration text of an event to its localized string resource.
    private fun mapExpirationToResId(expirationDate: String): Int {
        // Matching is exact and case-sensitive, so any other text maps to the unrecognized
        // resource.
        return when(expirationDate) {
            "tomorrow" -> R.string.subscription_expired_tomorrow
            "in 1 week" -> R.string.subscription_expired_in_one_week
            "yesterday" -> R.string.subscription_expired_yesterday
            "last week" -> R.string.subscription_expired_last_week
            "2 weeks ago" -> R.string.subscription_expired_two_weeks_ago
            else -> R.string.subscription_expired_unrecognized
        }
    }
}
