/*
 * Forms the base for the wired connection wizard steps, each of which shows the same
 * sticker-scanner layout for its own step index. The constructor index picks the header and tip
 * from two string arrays and, together with the camera form factor read from the shared wizard
 * view model, the background image. The tip is stored as HTML and converted to styled text.
 * Pressing Next is passed to the subclass's onNextClick, which decides where the wizard goes from
 * there.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils
import com.zentarix.client.utility.kt.htmlToSpanned
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import resources.getStickerBackgroundFor
import wizard.ConnectionWizardViewModel

/**
 * The index must be valid for both string arrays and for wiredConnectionSteps(); a value out of
 * range fails only once the content is composed.
 */
abstract class WiredConnectionStepFragment(private val legacyStepIndex: Int) : Fragment() {

    /**
     * Scoped to the whole device connection wizard graph, so every step reads the same camera
     * info.
     */
    private val viewModel: ConnectionWizardViewModel by navGraphViewModels(R.id.device_connection_wizard)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.EdgeToEdgeHelper.prepare(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyTo(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // Read once per view creation and not observed, so the sticker image does not follow
            // later changes to the chosen model.
            val formFactor: CameraFormFactor = viewModel.cameraInfo().formFactor
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // Header, tip and image all use the same index, so the three sources must list
                    // their steps in the same order.
                    CameraStickerScannerBinding(
                        headerText = stringArrayResource(R.array.wizard_sn_method_steps_titles)[legacyStepIndex],
                        tipText = stringArrayResource(R.array.wizard_sn_method_steps_messages)[legacyStepIndex].htmlToSpanned(),
                        image = painterResource(
                            id = getStickerBackgroundFor(formFactor, wiredConnectionSteps()[legacyStepIndex])
                        ),
                        onClickNext = ::onNextClick
                    )
                }
            }
        }
    }

    /**
     * Bound as the Next click handler, so each subclass supplies the navigation for its own step.
     */
    abstract fun onNextClick()
}
