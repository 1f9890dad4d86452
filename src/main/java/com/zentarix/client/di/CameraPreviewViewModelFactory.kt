/*
 * Builds an OsdTextPositioningViewModel bound to one camera id, its LiveData from CamerasProvider,
 * and the shared preview source.
 */
package com.zentarix.client.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.osd.OsdTextPositioningViewModel
import com.zentarix.client.utility.kt.CameraPreviewLiveData

class CameraPreviewViewModelFactory(
    private val cameraId: String,
    private val camerasProvider: CamerasProvider,
    private val cameraPreviewProvider: CameraPreviewLiveData
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and returns a fresh instance cast unchecked to T; the camera LiveData is
     * looked up again on every call.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return OsdTextPositioningViewModel(
            cameraId,
            camerasProvider.getCameraAsLiveData(cameraId),
            cameraPreviewProvider
        ) as T
    }
}
