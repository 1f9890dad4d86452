/*
 * Picks the banner text from the kind of TurnedOff state: a fixed string for Permanently, or a
 * string holding the formatted mute end time for Temporarily.
 */
package formatting

import android.content.Context
import com.extcam.cameraviewer.R
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.v5.user.NotificationState

/** The text of the "notifications are off" banner: for good, or until a time (as AppUtils.getMuteText words it). */
object NotificationTextFormatter {
    /**
     * The when is an expression with no else branch, so it compiles only while it covers every
     * TurnedOff case.
     */
    fun format(state: NotificationState.TurnedOff, context: Context): String = when (state) {
        NotificationState.TurnedOff.Permanently ->
            context.getString(R.string.app_menu_notifications_turned_off_permanently)
        is NotificationState.TurnedOff.Temporarily ->
            context.getString(R.string.Notifications_OfflineUntil, AppUtils.formatTimestamp(context, state.untilMillis, false, true))
    }
}
