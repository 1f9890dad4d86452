/*
 * Defines the named events sent to analytics. All events shown extend Simple, so each has a fixed
 * name and an empty parameter bundle. Events with several values are classes with private
 * constructors, so callers can use only the constants held in their companions.
 */
package app.analytics.event

import android.os.Bundle

/** An event for the analytics service: its name and its parameters. */
interface AnalyticsEvent {
    /**
     * The name the event is sent under; every event shown passes a fixed string.
     */
    val name: String

    /**
     * The event's parameters; for every Simple event this is a new, empty Bundle.
     */
    fun bundle(): Bundle

    /** The cloud archive's web page was opened from the app (AppUtils.openSourceEventUrl). */
    object CloudArchive : Simple("cloud_archive")

    /** The cloud recording management page was opened. */
    object CloudRecordingManage : Simple("cloud_recording_manage")

    /** The recording proposal's events page was opened. */
    object VideoRecordingEvents : Simple("video_recording_events")

    /** The subscription's renewal page was opened. */
    class Subscription private constructor(name: String) : Simple(name) {
        companion object {
            /**
             * JvmField makes RENEW a static field that Java reads as Subscription.RENEW, with no
             * getter call.
             */
            @JvmField
            val RENEW = Subscription("subscription_renew")
        }
    }

    /** An action the player offers, such as configuring the camera now. */
    class Action private constructor(name: String) : Simple(name) {
        companion object {
            @JvmField
            val CONFIGURE_NOW = Action("configure_now")
        }
    }

    /** An event with a name and no parameters. */
    abstract class Simple(override val name: String) : AnalyticsEvent {
        /**
         * A fresh Bundle on every call, so a caller that adds to it changes no other send of the
         * event.
         */
        override fun bundle(): Bundle = Bundle()
    }
}
