/*
 * Sets the wizard graph's start destination to the vendors screen, replacing whatever start the
 * graph was inflated with.
 */
package navgraph

import androidx.navigation.NavGraph
import com.extcam.cameraviewer.R

/**
 * Readies the device connection wizard graph before it is set on its controller: the wizard opens
 * on the vendors screen (as MainActivity sets it for the same graph nested in the main graph).
 */
fun prepareNavGraph(graph: NavGraph) {
    graph.setStartDestination(R.id.cameraVendorsScreen)
}
