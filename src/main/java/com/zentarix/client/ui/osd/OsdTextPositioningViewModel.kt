/*
 * Holds the positions of the date and name text overlays on a camera preview and sends the
 * positions the user changed back to the camera config. For each overlay, a default taken from the
 * camera's OSD config is merged with a position set by the user, and the UI observes the merged
 * value through dateDisplay and nameDisplay. applyChanges builds a patch from only the user-set
 * positions and updates the camera, tracking progress in applyState. On success it awaits fresh
 * camera data, runs a forced preview repeat and clears the user inputs, so the merged values fall
 * back to the camera defaults.
 */
package com.zentarix.client.ui.osd

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.utility.kt.ObservableCall
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdPosition
import com.zentarix.sdk.network.networkcall.NetworkCallState
import app.core2.PositionedPoint
import app.core2.Coords
import kotlinx.coroutines.launch
import app.livedata.AsyncLiveData
import app.livedata.awaitData
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OsdTextPositioningViewModel(
        private val cameraId: String,
        private val cameraLiveData: ObservableCall<Camera>,
        private val cameraPreviewLiveData: CameraPreviewLiveData
) : ViewModel(), KoinComponent {
    private val logger: Logger by inject()

    /**
     * Emits null when the camera has no dateDisplayPosition or its date OSD main config is not
     * enabled; otherwise it emits the camera's chosen position inside its range.
     */
    private val dateOverlayDefault: LiveData<PositionedPoint?> = cameraLiveData.liveData.map { camera ->
        logger.debug("on new camera")
        camera.osdCameraConfigs.dateDisplayPosition?.let { datePosition ->
            logger.debug("datePosition = $datePosition")
            logger.debug("mainConfig = ${cameraLiveData.liveData.value?.osdCameraConfigs?.dateOsdMainConfig}")
            // The safe calls plus "== true" turn a missing config or a null flag into false, so an
            // absent main config hides the overlay.
            val isOn = cameraLiveData.liveData.value
                    ?.osdCameraConfigs
                    ?.dateOsdMainConfig
                    ?.isEnabled == true

            logger.debug("isOn = $isOn")
            if (isOn) {
                // Coordinates become floats, and the range becomes the coordinate space; for
                // example, chosenPosition (10, 20) with range 100x50 gives PositionedPoint(10f,
                // 20f, Coords(100, 50)).
                PositionedPoint(
                        datePosition.chosenPosition.x.toFloat(),
                        datePosition.chosenPosition.y.toFloat(),
                        Coords(datePosition.range.width, datePosition.range.height)
                )
            } else {
                null
            }
        }
    }

    private val datePositionInput = MutableLiveData<PositionedPoint?>()

    // A position set by the user wins; the camera's own position is used until then or after a reset.
    private val dateMerged = MediatorLiveData<PositionedPoint?>().apply {
        // Once the mediator holds any value, a new default does not replace it, so a later camera
        // emission leaves the shown position alone until the input source fires.
        addSource(dateOverlayDefault) { defaultValue ->
            value = value ?: defaultValue
        }
        // A null input, as written after a successful apply, falls back to whatever default is
        // current at that moment.
        addSource(datePositionInput) { positioned ->
            value = positioned ?: dateOverlayDefault.value
        }
    }

    /**
     * Follows the same rules as the date default, using the name display position and the name OSD
     * main config.
     */
    private val nameOverlayDefault: LiveData<PositionedPoint?> = cameraLiveData.liveData.map { camera ->
        camera.osdCameraConfigs.nameDisplayPosition?.let { namePosition ->
            val isOn = cameraLiveData.liveData.value
                    ?.osdCameraConfigs
                    ?.nameOsdMainConfig
                    ?.isEnabled == true

            if (isOn) {
                PositionedPoint(
                        namePosition.chosenPosition.x.toFloat(),
                        namePosition.chosenPosition.y.toFloat(),
                        Coords(namePosition.range.width, namePosition.range.height)
                )
            } else {
                null
            }
        }
    }

    private val namePositionInput = MutableLiveData<PositionedPoint?>()

    /**
     * Follows the same merge rules as dateMerged: user input wins, and null input falls back to
     * the name default.
     */
    private val nameMerged = MediatorLiveData<PositionedPoint?>().apply {
        addSource(nameOverlayDefault) { defaultValue ->
            value = value ?: defaultValue
        }
        addSource(namePositionInput) { positioned ->
            value = positioned ?: nameOverlayDefault.value
        }
    }

    val previewBitmap: AsyncLiveData<Bitmap> = cameraPreviewLiveData

    private val dateOverlay: LiveData<PositionedPoint?> = dateMerged

    private val nameOverlay: LiveData<PositionedPoint?> = nameMerged

    /**
     * In applyChanges this moves from Prepared to either Succeeded or Failed; it stays unset until
     * the first apply reaches the network step.
     */
    private val applyState = MutableLiveData<NetworkCallState<*>>()

    val applyStateLive: LiveData<NetworkCallState<*>> = applyState

    val nameDisplay: LiveData<PositionedPoint?>
        get() = nameOverlay

    val dateDisplay: LiveData<PositionedPoint?>
        get() = dateOverlay

    init {
        // Runs once at construction, so preview repetition starts as soon as the view model
        // exists.
        refresh()
    }

    fun setDatePosition(xy: PositionedPoint) {
        datePositionInput.value = xy
    }

    fun setNamePosition(xy: PositionedPoint) {
        namePositionInput.value = xy
    }

    fun refresh() {
        cameraPreviewLiveData.startRepeating()
        cameraLiveData.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches every source added in the mediators' apply blocks when the view model is
        // cleared.
        dateMerged.removeSource(dateOverlayDefault)
        dateMerged.removeSource(datePositionInput)
        nameMerged.removeSource(nameOverlayDefault)
        nameMerged.removeSource(namePositionInput)
    }

    /**
     * Reads the raw inputs rather than the merged values, so only overlays the user actually moved
     * are sent.
     */
    fun applyChanges() {
        val datePosition = datePositionInput.value
        val namePosition = namePositionInput.value
        val camera = cameraLiveData.liveData.value

        // Without a loaded camera, nothing is sent; it calls cancel on the camera call and
        // returns.
        if (camera == null) {
            cameraLiveData.cancel()
            return
        }

        // The float positions are truncated by toInt, so x = 12.7f is sent as 12; each mapper
        // contributes the entries for its own overlay.
        val patch = mutableMapOf<String, Any?>().apply {
            datePosition?.let { date ->
                putAll(OsdConfigMapper.createDateDisplayPositionPatch(OsdPosition(date.x.toInt(), date.y.toInt())))
            }
            namePosition?.let { name ->
                putAll(OsdConfigMapper.createNameDisplayPositionPatch(OsdPosition(name.x.toInt(), name.y.toInt())))
            }
        }.toMap()

        // If neither overlay was moved, it returns without touching applyState.
        if (patch.isEmpty()) {
            return
        }

        viewModelScope.launch {
            // If no api5Service is available, the coroutine ends quietly and applyState keeps its
            // previous value.
            val api5Service = getNetworkSdk().api5Service ?: return@launch
            applyState.value = NetworkCallState.Prepared<Unit>(null)

            try {
                api5Service.updateCameraConfig(
                        cameraId,
                        patch,
                        1500L,
                        4000L
                )

                // The camera data is re-awaited inside the try block, so a NetworkError from
                // either the update or this step reports Failed and skips the reset below.
                cameraLiveData.cancel()
                cameraLiveData.awaitData()
            } catch (error: NetworkError) {
                applyState.value = NetworkCallState.Failed<Unit>(null, error)
                return@launch
            }

            applyState.value = NetworkCallState.Succeeded(null, Unit)

            cameraPreviewLiveData.syncForcedRepeat(3, 3000L)
            // Clearing both inputs makes each mediator fall back to the camera default that is
            // current at that point.
            datePositionInput.value = null
            namePositionInput.value = null
        }
    }
}
