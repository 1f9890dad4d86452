/*
 * Wraps each app menu action id in an ActionOnlyNavDirections, which carries no arguments. There
 * is one method each for debug, the monitoring data export, settings, help topics and the system
 * notification settings.
 */
package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Navigation out of the app menu tab of the main graph. */
object MenuDirections {

    fun moveToDebug(): NavDirections = ActionOnlyNavDirections(R.id.action_menu_to_debug)

    fun moveExportMonitoringData(): NavDirections = ActionOnlyNavDirections(R.id.action_menu_to_export_monitoring_data)

    fun moveSettings(): NavDirections = ActionOnlyNavDirections(R.id.action_menu_to_settings)

    fun moveHelpSelectTopic(): NavDirections = ActionOnlyNavDirections(R.id.action_menu_to_help)

    fun moveSystemNotificationsSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menu_to_system_notifications_settings)
}
