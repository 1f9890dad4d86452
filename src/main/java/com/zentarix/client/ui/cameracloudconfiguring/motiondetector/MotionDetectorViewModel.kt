/*
 * Backs the motion detector settings screen by deriving the main, zone and sensitivity LiveData
 * from one camera call, first mapped to its motion detector config and then to each part. Each
 * apply method turns a value into a patch map through MotionDetectorConfigMapper and passes it to
 * configure with its own BaseCall. configure sends the patch, then cancels and awaits the camera
 * call before it reports success.
 */
package com.zentarix.client.ui.cameracloudconfiguring.motiondetector

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.kt.BaseCall
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.utility.kt.ObservableCall
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorMainConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorSensitivityConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorZone
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorZoneConfig
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postVoidValue
import kotlinx.coroutines.launch
import app.livedata.awaitData

internal class MotionDetectorViewModel(
    val cameraId: String,
    val cameraPreview: CameraPreviewLiveData,
    private val cameraNetworkLiveData: ObservableCall<Camera>,
) : ViewModel() {
    private val motionConfigMapper: LiveData<MotionDetectorConfigMapper> =
        cameraNetworkLiveData.liveData.map { it.motionDetectorConfig }


    init {
        cameraNetworkLiveData.cancel()
    }

    val mainConfig: LiveData<MotionDetectorMainConfig?> = motionConfigMapper.map { it.motionDetectorMainConfig }
    /**
     * Each setting has its own BaseCall, so a failed zone patch does not show up as a main or
     * sensitivity error.
     */
    private val mainPatchResult: BaseCall<Void?> = BaseCall()
    val mainResult get() = mainPatchResult

    val zoneConfig: LiveData<MotionDetectorZoneConfig?> = motionConfigMapper.map { it.motionDetectorZoneConfig }
    private val zonePatchResult: BaseCall<Void?> = BaseCall()
    val zoneResult get() = zonePatchResult

    val sensitivityConfig: LiveData<MotionDetectorSensitivityConfig?> = motionConfigMapper.map { it.motionDetectorSensitivityConfig }
    private val sensitivityPatchResult: BaseCall<Void?> = BaseCall()
    val sensitivityResult get() = sensitivityPatchResult

    fun stopPreview() {
        cameraPreview.startRepeating()
        cameraNetworkLiveData.cancel()
    }

    /**
     * Pushes the bitmap only when the preview LiveData is a MutableLiveData; otherwise the call
     * does nothing.
     */
    fun updateBitmap(bitmap: Bitmap) {
        (cameraPreview.liveData as? MutableLiveData<Bitmap>)?.value = bitmap
    }

    fun applyMainConfig(value: Boolean) {
        val map = MotionDetectorConfigMapper.createMotionDetectorMainPatch(value)
        configure(mainPatchResult, map)
    }

    fun applySensitivity(value: Int) {
        val map = MotionDetectorConfigMapper.createMotionDetectorSensitivityPatch(value)
        configure(sensitivityPatchResult, map)
    }

    fun applyZone(value: MotionDetectorZone) {
        val map = MotionDetectorConfigMapper.createMotionDetectorZonePatch(value)
        configure(zonePatchResult, map)
    }

    /**
     * Statuses go prepared, then either error or a void value. If the SDK has no api5Service, the
     * coroutine ends before posting anything, so the result keeps its previous status. Only
     * NetworkError is caught here; other exceptions are not turned into an error status.
     */
    private fun configure(result: BaseCall<Void?>, map: Map<String, Any>) {
        viewModelScope.launch {
            val api5Service = getNetworkSdk().api5Service ?: return@launch

            result.getStatusListener().postPrepared()

            try {
                // Sends the camera id, the patch map and two fixed Long arguments; a NetworkError
                // ends the coroutine here and skips the reload below.
                api5Service.updateCameraConfig(cameraId, map, 1000L, 4000L)
            } catch (e: NetworkError) {
                result.getStatusListener().postError(e = e)
                return@launch
            }

            // Re-reads the camera after the patch, so success is posted only once awaitData
            // returns. A NetworkError here reports the whole apply as failed even though the patch
            // was already sent.
            try {
                cameraNetworkLiveData.cancel()
                cameraNetworkLiveData.awaitData()
            } catch (e: NetworkError) {
                result.getStatusListener().postError(e = e)
                return@launch
            }

            result.getStatusListener().postVoidValue()
        }
    }
}
