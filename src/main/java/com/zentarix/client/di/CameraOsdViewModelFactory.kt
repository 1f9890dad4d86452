/*
 * Builds an OsdSettingsViewModel for one camera id. It combines that camera's LiveData, fetched
 * from CamerasProvider, with the preview source and the string and dimension suppliers the factory
 * was given.
 */
package com.zentarix.client.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.livedata.ResourceDimens
import app.livedata.StringResources
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.osd.OsdSettingsViewModel
import com.zentarix.client.utility.kt.CameraPreviewLiveData

class CameraOsdViewModelFactory(
    private val cameraId: String,
    private val camerasProvider: CamerasProvider,
    private val cameraPreviewProvider: CameraPreviewLiveData,
    private val stringSupplier: StringResources,
    private val dimenSupplier: ResourceDimens
) : ViewModelProvider.Factory {
    /**
     * modelClass is not consulted: each call makes a new OsdSettingsViewModel and casts it to T
     * unchecked, so the requested class must accept that type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return OsdSettingsViewModel(
            cameraId,
            camerasProvider.getCameraAsLiveData(cameraId),
            cameraPreviewProvider,
            stringSupplier,
            dimenSupplier
        ) as T
    }
}
