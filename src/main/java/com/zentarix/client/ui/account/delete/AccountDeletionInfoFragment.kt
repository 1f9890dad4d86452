/*
 * Hosts a Compose screen about account deletion that shows the support address from
 * getSupportEmail and offers two choices, keeping the account or going on to delete it.
 * onCreateView captures the context, nav controller, address and fragment before setContent, so
 * the composable lambdas use those values. Each choice navigates through a generated Directions
 * action, and tapping the address opens a mail app.
 */
package com.zentarix.client.ui.account.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils
import com.zentarix.client.utility.PlaceholderStrings.getCompanyEmail as getSupportEmail

class AccountDeletionInfoFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has returned the view, so edge-to-edge setup for the host
        // activity happens once this screen's view exists.
        WindowUtils.EdgeToEdgeHelper.enable(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyInsets(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): ComposeView {
        val context = requireContext()
        val composeView = ComposeView(context)
        // findNavController throws if this fragment is not hosted by a NavHostFragment, so the
        // screen works only inside a navigation graph.
        val navController = this.findNavController()
        val supportEmail = getSupportEmail()
        val fragment = this

        // Disposes the composition when the fragment's view lifecycle is destroyed, not merely
        // when the view is detached.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            AppTheme {
                val email = supportEmail
                // Opens the mail app with the support address filled in
                val onEmailClick: () -> Unit = remember(email, fragment) {
                    {
                        // ACTION_SENDTO with a mailto Uri lets only mail apps handle the intent,
                        // with the address as the recipient.
                        val intent = android.content.Intent(
                            android.content.Intent.ACTION_SENDTO,
                            android.net.Uri.fromParts("mailto", email, null),
                        )
                        try {
                            fragment.startActivity(intent)
                        } catch (e: android.content.ActivityNotFoundException) {
                            // No app handles mailto here; the address stays shown on screen.
                        }
                    }
                }

                SupportEmailSection(
                    email = email,
                    onEmailClick = onEmailClick,
                    onKeepAccount = {
                        navController.navigate(AccountDeletionInfoFragmentDirections.actionKeepAccount())
                    },
                    onProceedDelete = {
                        navController.navigate(AccountDeletionInfoFragmentDirections.actionProceedDelete())
                    },
                )
            }
        }

        return composeView
    }
}
