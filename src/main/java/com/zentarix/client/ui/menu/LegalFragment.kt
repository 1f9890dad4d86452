/*
 * Shows the legal menu the same way as the help screen: a preference list inflated from XML and
 * placed inside a custom layout with a toolbar. onCreatePreferences attaches click handlers to the
 * privacy and terms rows. Each handler in the companion object navigates to a web destination with
 * the address to open. The binding exists only between onCreateView and onDestroyView.
 */
package com.zentarix.client.ui.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.extcam.cameraviewer.R
import com.zentarix.client.BuildConfig
import app.text.UrlUtils
import com.zentarix.client.utility.WindowUtils
import databinding.FragmentLegalBinding
import directions.WebDirections
import app.extensions.requirePreference
import app.device.PropertyHolder
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

class LegalFragment : PreferenceFragmentCompat() {
    private val appVersionHolder: PropertyHolder<String> by inject(named("AppVersionHolder"))

    private var binding: FragmentLegalBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, where binding is null.
     */
    private val requireBinding: FragmentLegalBinding get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentLegalBinding.inflate(inflater, container, false)

        // The preference list is created with the content container as parent and then added to
        // it, so the returned root holds both the toolbar and the list.
        val preferencesView = super.onCreateView(inflater, requireBinding.content, savedInstanceState)
        requireBinding.content.addView(preferencesView)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WindowUtils.EdgeToEdgeHelper.enableEdgeToEdge(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyWindowInsets(requireActivity())

        configureToolbar()

        // This needs listView, which exists only after super.onViewCreated.
        listView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Rows are inflated first, because the configure calls find them by key.
        addPreferencesFromResource(R.xml.preferences_legal)

        configureTermsPreference()
        configurePrivacyPreference()
    }

    private fun configurePrivacyPreference() {
        requirePreference<Preference>("privacy").run {
            // Privacy stays visible, while the terms row below is hidden but keeps its handler.
            setVisible(true)
            setOnPreferenceClickListener { onPrivacyClicked(this@LegalFragment, it) }
        }
    }

    private fun configureTermsPreference() {
        requirePreference<Preference>("terms").run {
            setVisible(false)
            setOnPreferenceClickListener { onTermsClicked(this@LegalFragment, it) }
        }
    }

    private fun configureToolbar() {
        requireBinding.toolbar.setNavigationOnClickListener { onBackClicked(this, it) }
    }

    companion object {
        /**
         * Opens a fixed privacy address that, unlike the terms address, does not depend on the app
         * version.
         */
        private fun onPrivacyClicked(fragment: LegalFragment, preference: Preference): Boolean {
            fragment.findNavController().navigate(
                WebDirections.openUrl("https://downloads.example/privacy")
            )
            return true
        }

        private fun onTermsClicked(fragment: LegalFragment, preference: Preference): Boolean {
            // Without an override, the terms address is derived from the context and the injected
            // app version. The chosen string goes to openTermsUrl, not the generic openUrl used
            // for privacy.
            fragment.findNavController().navigate(
                WebDirections.openTermsUrl(
                    // A build-time override takes precedence over the versioned terms URL
                    BuildConfig.OVERRIDE_TERMS_URL?.toString()
                        ?: UrlUtils.getTermsUrl(
                            fragment.requireContext(),
                            fragment.appVersionHolder.value
                        )
                )
            )
            return true
        }

        private fun onBackClicked(fragment: LegalFragment, view: View) {
            // Uses the activity's back handling rather than the navigation controller.
            fragment.requireActivity().onBackPressed()
        }
    }
}
