/*
 * Supplies the constructor arguments MotionDetectorViewModel needs. The camera's live data is
 * fetched from camerasProvider each time create runs.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.MotionDetectorViewModel
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData

/**
 * Builds the motion detector screens' view model for one camera, over that camera's live data and
 * the preview given with it.
 */
class MotionDetectorViewModelFactory(
    private val cameraId: String,
    private val cameraPreview: CameraPreviewLiveData,
    private val camerasProvider: CamerasProvider
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored: every request gets a MotionDetectorViewModel, so the cast holds only
     * when that class is the one asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MotionDetectorViewModel(cameraId, cameraPreview, camerasProvider.getCameraAsLiveData(cameraId)) as T
}
