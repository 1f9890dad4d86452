/*
 * Shows the help menu as a preference list embedded in a custom layout that also holds a toolbar
 * and an account-deletion button. The preference rows are inflated from XML in onCreatePreferences
 * and each gets a click handler, while onCreateView and onViewCreated wire the surrounding views.
 * Every click is routed to a companion-object handler that navigates through the navigation
 * controller. The deletion button's visibility follows a user flow collected only while the view
 * lifecycle is at least started, and the binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.zentarix.client.ui.menu

import app.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.extcam.cameraviewer.R
import app.text.UrlUtils
import com.zentarix.client.utility.WindowUtils
import com.zentarix.sdk.network.data.v5.user.isAccountDeletionEnabled
import databinding.FragmentHelpBinding
import directions.HelpDirections
import app.extensions.requirePreference
import app.device.PropertyHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import com.zentarix.client.model.data.AppUserRepository as UserRepository

class HelpFragment : PreferenceFragmentCompat() {
    private val analytics: AnalyticsTracker by inject()
    private val appVersionHolder: PropertyHolder<String> by inject(named("AppVersionHolder"))
    private val userRepository: UserRepository by inject()

    private var binding: FragmentHelpBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, because binding is null outside
     * that window.
     */
    private val requireBinding: FragmentHelpBinding get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentHelpBinding.inflate(inflater, container, false)

        // The base class builds its own list view. Passing the content container as parent gives
        // that view matching layout params, and addView then places it inside the custom layout so
        // the returned root carries both.
        val preferencesView = super.onCreateView(inflater, requireBinding.content, savedInstanceState)
        requireBinding.content.addView(preferencesView)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference releases the destroyed view hierarchy while the fragment instance
        // itself may stay alive on the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WindowUtils.EdgeToEdgeHelper.enableEdgeToEdge(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyWindowInsets(requireActivity())
        configureToolbar()
        configureDeleteAccountButton()

        // This runs after super.onViewCreated so that listView, which the base class creates,
        // already exists.
        listView.overScrollMode = View.OVER_SCROLL_NEVER

        // Reports the screen to analytics each time its view is created, not once per fragment
        // instance.
        analytics.trackFragment(this, "Помощь")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Rows must be inflated before the configure calls, because requirePreference looks each
        // one up by key.
        addPreferencesFromResource(R.xml.preferences_help)

        configureFaqPreference()
        configureLegalPreference()
        configureFeedbackPreference()
    }

    /**
     * The returned Job is not kept by the caller. The collection stops when the view lifecycle
     * drops below started and is cancelled with viewLifecycleOwner's scope when the view is
     * destroyed.
     */
    private fun configureDeleteAccountButton(): Job {
        val deleteAccountButton = requireBinding.deleteAccountButton

        deleteAccountButton.setOnClickListener { onDeleteAccountClicked(this, it) }
        // The button is shown only while the current user may delete the account
        return userRepository.api5UserFlow
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { user ->
                deleteAccountButton.isVisible = user.isAccountDeletionEnabled()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun configureFaqPreference() {
        requirePreference<Preference>("faq").run {
            // The FAQ row is hidden, although its click handler is still attached.
            setVisible(false)
            setOnPreferenceClickListener { onFaqClicked(this@HelpFragment, it) }
        }
    }

    private fun configureFeedbackPreference() {
        requirePreference<Preference>("feedback").run {
            setOnPreferenceClickListener { onFeedbackClicked(this@HelpFragment, it) }
        }
    }

    private fun configureLegalPreference() {
        requirePreference<Preference>("legal").run {
            setVisible(true)
            setOnPreferenceClickListener { onLegalClicked(this@HelpFragment, it) }
        }
    }

    private fun configureToolbar() {
        requireBinding.toolbar.setNavigationOnClickListener { onBackClicked(this, it) }
    }

    companion object {
        private fun onDeleteAccountClicked(fragment: HelpFragment, view: View) {
            fragment.findNavController().navigate(HelpDirections.toDeleteAccount())
        }

        /**
         * Builds the FAQ address from the context and the injected app version, then opens it in
         * the web destination. Returning true marks the click as handled.
         */
        private fun onFaqClicked(fragment: HelpFragment, preference: Preference): Boolean {
            fragment.findNavController().navigate(
                HelpDirections.openUrl(
                    UrlUtils.getFaqUrl(
                        fragment.requireContext(),
                        fragment.appVersionHolder.value
                    )
                )
            )
            return true
        }

        private fun onFeedbackClicked(fragment: HelpFragment, preference: Preference): Boolean {
            fragment.findNavController().navigate(HelpDirections.toFeedback())
            return true
        }

        private fun onLegalClicked(fragment: HelpFragment, preference: Preference): Boolean {
            fragment.findNavController().navigate(HelpDirections.toLegal())
            return true
        }

        private fun onBackClicked(fragment: HelpFragment, view: View) {
            // Delegates to the activity's back handling instead of popping the navigation
            // controller directly.
            fragment.requireActivity().onBackPressed()
        }
    }
}
