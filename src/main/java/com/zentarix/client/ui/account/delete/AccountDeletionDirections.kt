/*
 * Navigation actions for the account deletion flow, grouped by the step they leave. Each one wraps
 * a navigation graph action id and carries no arguments, so the destinations and back stack
 * behaviour are defined entirely by the graph.
 */
package com.zentarix.client.ui.account.delete

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Navigation out of the account deletion info step. */
object AccountDeletionInfoFragmentDirections {
    fun actionKeepAccount(): NavDirections = ActionOnlyNavDirections(R.id.action_account_deletion_keep_account)

    fun actionProceedDelete(): NavDirections = ActionOnlyNavDirections(R.id.action_account_deletion_proceed)
}

/** Navigation out of the password confirmation step. */
object AccountDeletionFragmentDirections {
    fun actionSuccess(): NavDirections = ActionOnlyNavDirections(R.id.action_account_deletion_success)

    fun actionCancel(): NavDirections = ActionOnlyNavDirections(R.id.action_account_deletion_cancel)
}

/** Navigation out of the deletion progress step. */
object AccountDeletionProcessDirections {
    fun toHome(): NavDirections = ActionOnlyNavDirections(R.id.action_account_deletion_to_home)
}
