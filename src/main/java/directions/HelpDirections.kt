/*
 * Gives the NavDirections for each action that leaves the help screen. All but openUrl carry only
 * an action id, while openUrl defers to WebDirections, so that page opens with the app name as its
 * title.
 */
package directions

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Navigation out of the help screen of the main graph. */
object HelpDirections {

    fun toLegal(): NavDirections = ActionOnlyNavDirections(R.id.action_help_to_legal)

    fun toFeedback(): NavDirections = ActionOnlyNavDirections(R.id.action_help_to_feedback)

    fun toDeleteAccount(): NavDirections = ActionOnlyNavDirections(R.id.action_help_to_delete_account)

    fun openUrl(url: String): NavDirections = WebDirections.openUrl(url)
}
