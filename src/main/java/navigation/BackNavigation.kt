/*
 * Pops the given controller's back stack. popBackStack returns false when nothing could be popped,
 * and in that case the fragment's activity is finished.
 */
package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

/**
 * Goes back one screen; on the first screen of the graph, leaves the activity.
 */
fun handleBackNavigation(fragment: Fragment, navController: NavController) {
    if (!navController.popBackStack()) {
        fragment.requireActivity().finish()
    }
}
