/*
 * Inflates the device connection wizard's navigation graph and installs it on the container's nav
 * controller.
 */
package com.zentarix.client.ui.wizard

import android.os.Bundle

import com.extcam.cameraviewer.R
import com.zentarix.client.ui.BaseActivity

import navgraph.prepareNavGraph
import navhost.findNavHostController

class DeviceConnectionWizardActivity : BaseActivity(R.layout.activity_device_connection_wizard) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navController = findNavHostController(this, R.id.container)
        val graph = navController.navInflater.inflate(R.navigation.device_connection_wizard)
        // The graph is prepared before assignment, so the controller only ever receives the
        // prepared graph.
        prepareNavGraph(graph)
        navController.graph = graph
    }
}
