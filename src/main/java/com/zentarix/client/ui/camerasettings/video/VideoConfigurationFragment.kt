/*
 * Shows the video settings Compose screen inside a fragment and forwards the screen's back action
 * to the host activity's back handling. The view model is tied to the camera ID that the camera
 * context provider returns for this class's simple name.
 */
package com.zentarix.client.ui.camerasettings.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zentarix.client.utility.CameraContextProvider
import org.koin.android.ext.android.getKoin
import com.zentarix.client.common.ui.theme.AppTheme

class VideoConfigurationFragment : Fragment() {

    private val utilityLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<CameraContextProvider>() }
    private val utility: CameraContextProvider by utilityLazy

    /**
     * This factory lambda runs only when no stored instance exists, so the camera ID is read once
     * for each view model.
     */
    private val viewModel by viewModels<VideoConfigurationViewModel> {
        val cameraId = utility.getCameraContext(javaClass.simpleName).getCameraId()
        VideoConfigurationViewModel.Factory(cameraId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView = ComposeView(requireContext()).apply {
        // The composition is disposed when the lifecycle of the fragment's view is destroyed.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AppTheme {
                VideoSettingsScreen(
                    viewModel,
                    { requireActivity().onBackPressed() }
                )
            }
        }
    }
}
