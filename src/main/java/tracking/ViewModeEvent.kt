/*
 * Analytics events that share one name. Each object differs only in the mode string put in the
 * bundle; for example, ListView sends mode=list_view.
 */
package tracking

import android.os.Bundle
import app.analytics.event.AnalyticsEvent

/** How the events feed is shown: as cards, or as a list with or without event clips. */
sealed class ViewModeEvent(private val mode: String) : AnalyticsEvent {
    override val name: String = "events_view_mode"

    override fun bundle(): Bundle = Bundle().apply { putString("mode", mode) }

    object CardView : ViewModeEvent("card_view")
    object ListView : ViewModeEvent("list_view")
    object ListViewNoClips : ViewModeEvent("list_view_no_clips")
}
