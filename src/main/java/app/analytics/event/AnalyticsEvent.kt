package app.analytics.event

import android.os.Bundle

/** An event for the analytics service: its name and its parameters. */
interface AnalyticsEvent {
    val name: String

    fun bundle(): Bundle
}
