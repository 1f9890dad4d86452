/*
 * Sends app analytics to Firebase Analytics and sets the matching user properties. Nearly all
 * public methods funnel into logEvent, which packs its non-null arguments into one bundle and logs
 * it under the fixed name "event"; trackEvent(AnalyticsEvent) and the screen methods log under
 * their own names instead. updateUserProperties pulls the access token, camera map and user
 * repository through Koin and sends them as user properties, using lastReportTime to send account
 * age at most once per reporting period.
 */
package app.analytics

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.analytics.event.AnalyticsEvent
import app.bundle2.StringBundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.data.AppUserRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class AnalyticsTracker : KoinComponent {
    companion object {
        /**
         * Minimum gap between two updateUserProperties calls that send account_age.
         */
        private const val REPORTING_PERIOD_MILLIS = 60 * 60 * 1000 // one hour

        private const val ARG_CATEGORY = "category"
        private const val ARG_ACTION = "action"
        private const val ARG_LABEL = "label"
        private const val ARG_VALUE = "value"
        private const val ARG_USER_ID = "user"
        private const val ARG_DIMENSION = "dimension"

        private const val EVENT_VALUE_SCOPE = "dev-mobile"
    }

    private val analytics: FirebaseAnalytics by inject()

    /**
     * Starts at 0, so the first updateUserProperties call always passes the period check.
     */
    private var lastReportTime: Long = 0

    /**
     * Adds the current token's owner id (none when there is no token) and the dimension "debug",
     * with no value.
     */
    fun logDebugEvent(category: String, action: String? = null, label: String? = null) {
        val userId = getNetworkSdk().accessToken?.ownerId
        logEvent(category, action, label, userId, null, "debug")
    }

    @JvmOverloads
    fun logEvent(category: String?, action: String? = null, label: String? = null, userId: Long? = null, value: Long? = null, dimension: String? = null): FirebaseAnalytics {
        // Only non-null arguments get a key: logEvent("PTT", "duration", value = 12) logs category
        // "PTT", action "duration" and value 12, with no label, user or dimension keys.
        val bundle = Bundle()
        category?.let {
            bundle.putString(ARG_CATEGORY, category)
        }
        action?.let {
            bundle.putString(ARG_ACTION, action)
        }
        label?.let {
            bundle.putString(ARG_LABEL, label)
        }
        value?.let {
            bundle.putLong(ARG_VALUE, it)
        }
        userId?.let {
            bundle.putLong(ARG_USER_ID, it)
        }
        dimension?.let {
            bundle.putString(ARG_DIMENSION, it)
        }
        // With every argument null nothing is logged, yet the instance is still returned so
        // callers can chain on it.
        if (!bundle.isEmpty) {
            analytics.logEvent("event", bundle)
        }
        return analytics
    }

    fun trackEvent(event: AnalyticsEvent) {
        analytics.logEvent(event.name, event.bundle())
    }

    fun trackActivity(activity: Activity, screenName: String) {
        trackScreen(activity::class.java, screenName)
    }

    fun trackFragment(fragment: Fragment, screenName: String) {
        trackScreen(fragment::class.java, screenName)
    }

    /**
     * Uses Firebase's standard screen_view event with the screen name and the class's simple name,
     * so two screens of the same class differ only by screenName.
     */
    private fun trackScreen(clazz: Class<*>, screenName: String) {
        val bundle = StringBundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, clazz.simpleName)
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle.bundle)
    }

    fun logEventWithAction(category: String?, action: String?): FirebaseAnalytics {
        return logEvent(category, action)
    }

    fun logEventWithLabel(category: String?, action: String?, label: String?): FirebaseAnalytics {
        return logEvent(category, action, label)
    }

    fun logEventWithValue(category: String?, action: String?, label: String?, value: Long?): FirebaseAnalytics {
        return logEvent(category, action, label, value = value)
    }

    // The names the activities report under through BaseActivity.statusStore: screens go out as
    // screen views, the rest as generic events.

    fun trackScreen(activity: Activity, screenName: String) = trackActivity(activity, screenName)

    fun reportScreen(activity: Activity, screenName: String) = trackActivity(activity, screenName)

    fun logScreen(activity: Activity, screenName: String) = trackActivity(activity, screenName)

    fun setStatus(activity: Activity, screenName: String) = trackActivity(activity, screenName)

    @JvmOverloads
    fun trackEvent(category: String?, action: String?, label: String?, userId: Long? = null): FirebaseAnalytics =
        logEvent(category, action, label, userId)

    fun trackEventWithValue(category: String?, action: String?, label: String?, value: Long): FirebaseAnalytics =
        logEvent(category, action, label, value = value)

    fun logEventWithValue(category: String?, action: String?, label: String?, value: Long): FirebaseAnalytics =
        logEvent(category, action, label, value = value)

    fun setSection(section: String?, item: String?): FirebaseAnalytics = logEvent(section, item)

    /**
     * The third argument goes in as the label, not as a numeric value.
     */
    fun setSectionValue(section: String?, item: String?, value: String?): FirebaseAnalytics =
        logEvent(section, item, value)

    fun report(category: String?, action: String?, label: String?): FirebaseAnalytics =
        logEvent(category, action, label)

    fun track(event: AnalyticsEvent) = trackEvent(event)

    /** Length of one push-to-talk message, in whole seconds. */
    fun trackPttDuration(seconds: Int): FirebaseAnalytics {
        // A 7-second message logs category "PTT", action "duration" and value 7.
        return logEventWithValue("PTT", "duration", null, seconds.toLong())
    }

    fun updateUserProperties(): FirebaseAnalytics {
        try {
            // Any exception here clears the user id; with no token the id is left as it was.
            val accountId = analytics.getNetworkSdk().accessToken?.ownerId?.toString()
            accountId?.let {
                analytics.setUserId(it)
            }
        } catch (e: Exception) {
            analytics.setUserId(null)
        }

        val cameraMap = get<CameraMap>()
        // Counts the entries whose value's first component has isOwner set.
        val camerasCount = cameraMap.entries.map { it.value.first }.count { it.isOwner }

        val userRepository = get<AppUserRepository>()
        val user = userRepository.userOrNull

        val currentTime = System.currentTimeMillis()
        // Example: once more than an hour has passed, lastReportTime moves to now and account_age
        // is now minus the registration time in ms; a call ten minutes later gets null. The time
        // moves even when the user or its registration time is null.
        val accountAge: Long? = if (currentTime - lastReportTime > REPORTING_PERIOD_MILLIS) {
            lastReportTime = currentTime
            user?.registrationTime?.let { registrationTime ->
                currentTime - registrationTime.time
            }
        } else {
            null
        }

        val userProps = mapOf<String, Any?>(
            "account_age" to accountAge,
            "account_type" to user?.accountType,
            "cameras_count" to camerasCount,
            "instance_id" to FirebaseInstanceId.getInstance().id,
            "scope" to EVENT_VALUE_SCOPE
        )

        // Null values are skipped, not sent, so a null account_age leaves the property's earlier
        // value in place; the rest go out as strings.
        for (userProp in userProps) {
            userProp.value?.let {
                analytics.setUserProperty(userProp.key, it.toString())
            }
        }
        return analytics
    }
}
