/*
 * Cancelled is reported at once. Failed first shows a dialog that can't be dismissed without a
 * choice, so the fragment always either pops back or posts the result.
 */
package com.zentarix.client.ui.wizard.utils

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.extcam.cameraviewer.R

/**
 * Ends a Wi-Fi reconnection that didn't succeed: the "wifi_reconnection" result its host reads
 * (CameraWifiReconnectionActivity, or the device wizard's connected screen), after a dialog that
 * also offers to pick another network.
 */
object ReconnectionFailureHandler {

    sealed class Reason {
        /** The user left the reconnection. */
        object Cancelled : Reason()

        /** The camera didn't join the network; [fallbackSsid] is the one it went back to, if it told. */
        data class Failed(val fallbackSsid: String?) : Reason()
    }

    fun show(fragment: Fragment, navController: NavController, reason: Reason) {
        // requireContext below throws IllegalStateException when the fragment is detached, so show
        // must be called while it is attached.
        if (reason !is Reason.Failed) return report(fragment, reason)
        // Choosing another network pops the back stack and posts no result. Cancelling posts the
        // Failed result.
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.wizard_wifi_reconnect_to_wifi_err_dialog_title)
            .setMessage(R.string.wizard_wifi_reconnect_to_wifi_err_dialog_other)
            .setPositiveButton(R.string.wizard_wifi_connect_to_wifi_button) { _, _ -> navController.popBackStack() }
            .setNegativeButton(R.string.cancel) { _, _ -> report(fragment, reason) }
            .setCancelable(false)
            .show()
    }

    private fun report(fragment: Fragment, reason: Reason) {
        // The result always says success = false and connection_lost = false. fallback_wifi_ssid
        // is the Failed reason's SSID, or null for Cancelled and for a Failed without one.
        fragment.parentFragmentManager.setFragmentResult(
            "wifi_reconnection",
            bundleOf(
                "success" to false,
                "connection_lost" to false,
                "fallback_wifi_ssid" to (reason as? Reason.Failed)?.fallbackSsid,
            ),
        )
    }
}
