/*
 * Hosts the Wi-Fi reconnection navigation flow and returns its outcome to the caller as an
 * activity result. The caller's method extra picks the start screen, and the intent extras become
 * that screen's arguments. When a fragment posts a "wifi_reconnection" result, it is turned into a
 * result Intent and the activity finishes. newIntent builds the extras that onCreate expects.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.extcam.cameraviewer.R
import com.zentarix.client.CameraArguments
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod

class CameraWifiReconnectionActivity : BaseActivity(R.layout.activity_camera_wifi_reconnection) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The container view must hold a NavHostFragment, or this cast throws.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment
        val navController = navHostFragment.navController

        val navGraph = navController.navInflater.inflate(R.navigation.camera_wifi_reconnection_flow)

        // The extra must be present; newIntent always sets it. The when covers each of the three
        // enum values.
        val method = intent.getSerializableExtra("reconnection_method") as ChangeConnectionMethod
        when (method) {
            ChangeConnectionMethod.ETHERNET_WIFI -> navGraph.setStartDestination(R.id.checkWifiScreen)
            ChangeConnectionMethod.WIFI_WIFI -> navGraph.setStartDestination(R.id.chooseNetworkScreen)
            ChangeConnectionMethod.RECONNECT -> navGraph.setStartDestination(R.id.connectCableScreen)
        }

        // The graph is set only after its start destination is chosen, and the extras, including
        // the CameraArguments bundle, become the start destination's arguments.
        navController.setGraph(navGraph, intent.extras)

        // Listen for the wifi_reconnection result from the flow's fragments
        navHostFragment.childFragmentManager.setFragmentResultListener(
            "wifi_reconnection", this
        ) { _, bundle -> handleReconnectionResult(bundle) }
    }

    private fun handleReconnectionResult(bundle: Bundle) {
        // A missing "success" key reads as false and is reported as a failure.
        val success = bundle.getBoolean("success")
        val resultIntent = Intent()

        if (success) {
            resultIntent.putExtra("wifi_ssid", bundle.getString("wifi_ssid"))
        } else {
            resultIntent.putExtra("connection_lost", bundle.getBoolean("connection_lost"))
            resultIntent.putExtra("fallback_wifi_ssid", bundle.getString("fallback_wifi_ssid"))
        }

        // Result code 1 on success, 2 on failure
        setResult(
            if (success) 1 else 2,
            resultIntent
        )
        finish()
    }

    companion object {
        @JvmStatic
        fun newIntent(
            packageContext: Context,
            method: ChangeConnectionMethod,
            cameraId: String,
            cameraModelId: String?
        ): Intent =
            Intent(packageContext, CameraWifiReconnectionActivity::class.java).apply {
                putExtra("reconnection_method", method)
                // These camera extras reach the start screen through setGraph in onCreate.
                putExtras(CameraArguments(cameraId, cameraModelId).toBundle())
            }
    }
}
