/*
 * Collects a device identifier for the wired flow, shaping the input by the connection type held
 * in a view model shared across the flow's navigation graph. A previously stored identifier seeds
 * the form. Each edit is sanitized, then validated, and the result replaces the form state. Only
 * the Next action writes the identifier back to the view model before navigating. Two other
 * actions open help destinations.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.utility.WindowUtils

class EnterSerialNumberFragment : Fragment() {

    /**
     * ViewModel scoped to the wired connection navigation graph
     */
    private val viewModel by navGraphViewModels<WiredConnectionViewModel>(R.id.wiredConnectionFlow)

    /**
     * This is read from the view model on every access, so sanitizing and validation follow
     * whatever type it currently holds.
     */
    private val connectionType: WiredCameraConnectionType
        get() = viewModel.connectionType

    /**
     * Serial numbers are only truncated to 256 characters. MAC input loses every non-hex character
     * and is then cut to 12, so "aa:bb:cc:dd:ee:ff:11" becomes "aabbccddeeff" with its case kept.
     */
    private fun sanitizeDeviceId(deviceId: String): String = when (connectionType) {
        WiredCameraConnectionType.SerialNumber -> {
            deviceId.take(MAX_DEVICE_ID_LENGTH)
        }
        WiredCameraConnectionType.MacAddress -> {
            deviceId
                .replace(NON_HEX_PATTERN, "")
                .take(MAC_ADDRESS_LENGTH)
        }
    }

    /**
     * This expects already-sanitized input. A serial number needs at least two characters, while a
     * MAC needs exactly 12, so "aabbccddee" (10 digits) stays invalid.
     */
    private fun isDeviceIdValid(deviceId: String): Boolean = when (connectionType) {
        WiredCameraConnectionType.SerialNumber -> {
            deviceId.length >= 2
        }
        WiredCameraConnectionType.MacAddress -> {
            deviceId.length == MAC_ADDRESS_LENGTH
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.EdgeToEdgeHelper.prepareWindow(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyWindow(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        val view = ComposeView(requireContext())

        val navController = findNavController()

        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        view.setContent {
            AppTheme {
                // The remember block runs only on first composition, so a stored identifier is
                // trimmed and validated once, before it is first shown.
                var formState by remember {
                    val initialFormState = viewModel.deviceId.orEmpty()
                    val sanitizedDeviceId = sanitizeDeviceId(initialFormState)
                    mutableStateOf(
                        value = FormState(
                            connectionType = connectionType,
                            deviceId = sanitizedDeviceId,
                            macAddressLengthLimit = when (connectionType) {
                                // Serial-number forms get no length limit here, since their cap is
                                // applied by truncation in sanitizeDeviceId.
                                WiredCameraConnectionType.SerialNumber -> null
                                WiredCameraConnectionType.MacAddress -> MAC_ADDRESS_LENGTH
                            },
                            isValid = isDeviceIdValid(sanitizedDeviceId)
                        )
                    )
                }

                // Each change replaces the whole state through copy. Next saves formState.deviceId
                // to the view model and then navigates.
                EnterSerialNumberForm(
                    state = formState,
                    onDeviceIdChange = { newDeviceId ->
                        val normalizedDeviceId = sanitizeDeviceId(newDeviceId)
                        formState = formState.copy(
                            deviceId = normalizedDeviceId,
                            isValid = isDeviceIdValid(normalizedDeviceId)
                        )
                    },
                    onWhereToFindButtonClick = {
                        navController.navigate(
                            EnterSerialNumberFragmentDirections.toWhereToFind()
                        )
                    },
                    onFactoryResetHintButtonClick = {
                        navController.navigate(
                            EnterSerialNumberFragmentDirections.toFactoryResetHint()
                        )
                    },
                    onNextButtonClick = {
                        viewModel.updateDeviceId(formState.deviceId)
                        navController.navigate(
                            EnterSerialNumberFragmentDirections.toNextStep()
                        )
                    }
                )
            }
        }

        return view
    }

    companion object {
        /**
         * This matches any character that is not a hex digit, and sanitizeDeviceId deletes each
         * match.
         */
        private val NON_HEX_PATTERN = "[^0-9a-fA-F]".toRegex()

        /**
         * Longer serial-number input is truncated silently, not rejected.
         */
        private const val MAX_DEVICE_ID_LENGTH = 256

        // MAC address as 12 hex digits without separators
        private const val MAC_ADDRESS_LENGTH = 12
    }
}
