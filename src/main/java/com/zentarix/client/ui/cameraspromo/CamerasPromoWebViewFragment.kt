/*
 * Hosts a WebView that shows a promo page built from a deep link, and answers callbacks from that
 * page through CamerasPromoListener. Network state from NetworkReceiver drives a fallback: losing
 * the connection hides the page and shows a retry button, and regaining it reloads the page once.
 * Every load and every listener callback goes through dispatchIfInProperState, so it runs on the
 * view lifecycle's coroutine scope. The binding exists only between onCreateView and
 * onDestroyView, and back presses go to the page's JavaScript before the activity handles them.
 */
package com.zentarix.client.ui.cameraspromo

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ui.binding.CamerasPromoFragmentBinding
import com.zentarix.client.DeviceConnectionActions
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.kt.setVisible
import kotlinx.coroutines.launch
import network.NetworkReceiver
import logging.Logger
import deeplink.DeepLinkBuilder
import org.koin.android.ext.android.inject
import promo.CamerasPromoListener

class CamerasPromoWebViewFragment : Fragment(), CamerasPromoListener {

    companion object {
        fun create(): CamerasPromoWebViewFragment = CamerasPromoWebViewFragment()
    }

    private var binding: CamerasPromoFragmentBinding? = null
    private val analytics: Logger by inject()
    private val requireBinding: CamerasPromoFragmentBinding
        get() = binding!!

    /**
     * Set when the connection drops, so a reload happens only on a reconnect that follows a drop.
     */
    private var pendingReload = false

    /**
     * Launches on the view lifecycle scope, which runs on the main thread and is cancelled once
     * the view is destroyed, so blocks that touch the binding do not start after it has been
     * cleared.
     */
    private fun dispatchIfInProperState(block: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch { block() }
    }

    private fun setNetworkAvailable(connected: Boolean) {
        if (connected) {
            if (pendingReload) {
                loadPromoUrl()
                pendingReload = false
            }
        } else {
            pendingReload = true
            requireBinding.retryButton.setVisible(isVisible = true)
            requireBinding.noInternetTextView.setVisible(isVisible = true)
            requireBinding.progressBar.setVisible(isVisible = false)
            requireBinding.webView.setVisible(isVisible = false)
        }
    }

    private fun loadPromoUrl() {
        dispatchIfInProperState {
            val url =
                DeepLinkBuilder(requireContext(), "cameras-promo")
                    .build()
                    .toString()
            var decodedUrl = Uri.decode(url)
            // A non-null mapped value replaces decodedUrl, which is used only in the log line; the
            // WebView still loads the unmapped url.
            getNetworkSdk().getSecretKeeper()?.map(decodedUrl)
                ?.let { decodedUrl = it }
            analytics.log("URL wanted, started from: $decodedUrl")
            requireBinding.webView.loadUrl(url)
            requireBinding.progressBar.setVisible(isVisible = true)
            requireBinding.webView.setVisible(isVisible = true)
            requireBinding.retryButton.setVisible(isVisible = false)
            requireBinding.noInternetTextView.setVisible(isVisible = false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CamerasPromoFragmentBinding.inflate(inflater, container!!, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed before the binding is dropped, because requireBinding throws
        // once binding is null.
        requireBinding.webView.destroy()
        binding = null
    }

    override fun refreshNetworkState() {
        dispatchIfInProperState {
            if (NetworkReceiver.isConnected) {
                loadPromoUrl()
            } else {
                setNetworkAvailable(connected = false)
            }
        }
    }

    override fun hideProgressBar() {
        dispatchIfInProperState {
            requireBinding.progressBar.setVisible(isVisible = false)
        }
    }

    override fun navigateToPaywall() {
        dispatchIfInProperState {
            findNavController().navigate(DeviceConnectionActions.toDeviceConnectionWizard())
        }
    }

    override fun openUrl(url: String) {
        dispatchIfInProperState {
            requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding.webView.webViewClient = CamerasPromoWebClient(this)
        requireBinding.webView.settings.javaScriptEnabled = true
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // The page returns its result as a string: "true" keeps this callback enabled and
            // leaves the back press to the page, while any other result, such as "false" or
            // "null", disables the callback and re-dispatches the press to the next handler.
            requireBinding.webView.evaluateJavascript("window._ivHandleMobileBackButtonPressed()") { isEnabledStr ->
                analytics.log("JS returned onBackPressed, isHandled: $isEnabledStr")
                isEnabled = isEnabledStr.toBoolean()
                if (!isEnabled) {
                    requireActivity().onBackPressed()
                }
            }
        }
        // Null values are ignored; true or false goes to setNetworkAvailable, which reloads or
        // shows the retry view.
        NetworkReceiver.connectedLiveData.observe(viewLifecycleOwner) {
            it?.let { connected ->
                setNetworkAvailable(connected = connected)
            }
        }
        requireBinding.retryButton.setOnClickListener {
            loadPromoUrl()
        }
        loadPromoUrl()
    }
}
