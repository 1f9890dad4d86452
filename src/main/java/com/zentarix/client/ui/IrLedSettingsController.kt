/*
 * Runs a settings screen where the user picks the camera's IR LED mode on a three-state toggle,
 * then pushes that choice to the camera. onCreate observes the camera feed, and each camera update
 * redraws the toggle from the current mode. Cameras with the cloud-config feature read the mode
 * from their night-vision config. Other cameras read it from IR LED live data, which is loaded
 * once if nothing is cached yet. onSave sends the selected mode in a cancellable child coroutine
 * scope, and on success it invalidates the cached source and closes the screen.
 */
package com.zentarix.client.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.livedata.hasData
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import logging.Logger
import com.zentarix.client.utility.updateCameraIrLedMode
import com.zentarix.client.utility.toSettingsMode
import com.zentarix.client.utility.toSettingsModeFromNightVision
import com.zentarix.client.widget.SettingsGroup
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.networkcall.CallStatusListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.honorato.multistatetogglebutton.MultiStateToggleButton
import org.koin.android.ext.android.get

class IrLedSettingsController : ConfirmBackActivity() {

    /**
     * Resolves a Logger from Koin on first use, with synchronized initialization.
     */
    private val ledViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<Logger>()
    }

    /**
     * Also assigns mIrModeButton, which onSave reads, so this must run before any save.
     */
    private fun refreshIrModeView() {
        initDefaultToolbar()
        setTitle(R.string.vSettings_txtIrLed)

        val irModeButton: MultiStateToggleButton = findViewById(R.id.multiButtonIrMode)
        irModeButton.setOnValueChangedListener {
            showModeDescription(it)
        }
        this.mIrModeButton = irModeButton

        val camera = getDefaultCameraContext().getApi5Camera()
        camera ?: return
        if (camera.hasCloudConfigFeature) {
            val nightVisionSettings = camera.nighVisionConfig
            val nightVisionState = nightVisionSettings.nightVisionState
            if (nightVisionState != null) {
                // A missing night-vision value, or one that has no mapping, returns early and
                // leaves the toggle unchanged.
                val mode = nightVisionState.value?.toSettingsModeFromNightVision() ?: return
                irModeButton.value = mode.ordinal
            }
        } else {
            val irLed = getDefaultCameraContext().getIrLed()
            if (irLed != null) {
                val mode = irLed.toSettingsMode()
                irModeButton.value = mode.ordinal
            }
        }
    }

    /**
     * The index is the toggle position, so the irModeDescription array must follow IrMode order;
     * for example, position 2 (AUTO) shows entry 2.
     */
    private fun showModeDescription(index: Int) {
        val descriptionView: SettingsGroup = findViewById(R.id.txtIrDescription)
        val descriptionArray = resources.getStringArray(R.array.irModeDescription)
        val description = descriptionArray[index]
        descriptionView.setText(description)
    }

    private fun observeIrLedData(camera: Camera) {
        // Only cameras without the cloud-config feature need IR LED data, and it is requested only
        // when nothing is cached.
        if (!camera.hasCloudConfigFeature && !getDefaultCameraContext().getIrLedLiveData().hasData()) {
            createRequest<IrLed>()
                .setMessageRes(R.string.vEvents_msgLoading)
                .showOnPrepareFlag(true)
                .cancelable(false)
                .enqueueWithData(getDefaultCameraContext().getIrLedLiveData()) {
                    // The trailing block cancels the IR LED live-data source.
                    getDefaultCameraContext().getIrLedLiveData().cancel()
                }
            val data = getDefaultCameraContext().getIrLedLiveData().liveData
            data.observe(this, object : Observer<IrLed?> {
                override fun onChanged(it: IrLed?) {
                    if (it != null) {
                        // The observer removes itself after the first non-null value, so the view
                        // is redrawn from the loaded data only once.
                        data.removeObserver(this)
                        refreshIrModeView()
                    }
                }
            })
        }
    }

    private fun onCameraUpdated(camera: Camera?) {
        camera ?: return

        refreshIrModeView()
        observeIrLedData(camera)
    }

    /**
     * Also used to close the screen after a successful save, with the slide-left transition.
     */
    override fun onDiscard() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        finish()
    }

    private lateinit var mIrModeButton: MultiStateToggleButton

    override fun onSave() {
        val camera = getDefaultCameraContext().getApi5Camera()
        camera ?: run {
            // With no API5 camera yet, hands onSave to updateCameraWithUi as its first callback
            // and stops here.
            getDefaultCameraContext().updateCameraWithUi(this, { onSave() }, { false })
            return@onSave
        }

        // Maps the toggle position to IrMode by ordinal, so 0 gives OFF, 1 gives ON and 2 gives
        // AUTO; an out-of-range value aborts the save silently.
        val mode = IrMode.values().getOrNull(mIrModeButton.value) ?: return

        val parentJob = lifecycleScope.coroutineContext
        // The SupervisorJob is a child of the lifecycle job, so destroying the activity cancels
        // the update, while cancelling from the dialog stops only childScope.
        val childScope = CoroutineScope(parentJob + SupervisorJob(parentJob[Job]))
        val progressDialog = DialogHelper.showCancellableDialog(this,
                0,
                getString(R.string.vProgress_txtWaitNote)) { childScope.cancel() }
        progressDialog.show()

        val api5Service = this.getNetworkSdk().getApi5Service()!!
        updateCameraIrLedMode(childScope, api5Service, camera, mode) {
            val status = it.status
            val error = it.e

            // The progress dialog closes on any completed status, before the result is handled.
            if (status.isCompleted()) {
                progressDialog.cancel()
            }

            if (status == CallStatusListener.CallStatus.FAILED) {
                DialogHelper.showNetworkErrorDialog(
                    this,
                    error,
                    0,
                    R.string.vSettings_msgPushIrLedSettingsError,
                    object : DialogHelper.DialogListenerAdapter() {

                        // Retry reruns the whole save, which creates a new scope and a new
                        // progress dialog.
                        override fun onRetry() {
                            onSave()
                        }
                    },
                    0,
                    0)
            } else if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                // Cancels the source that refreshIrModeView reads for this camera type: the camera
                // feed for cloud-config cameras, the IR LED data otherwise.
                if (camera.hasCloudConfigFeature) {
                    getDefaultCameraContext().getCameraFeed().cancel()
                } else {
                    getDefaultCameraContext().getIrLedLiveData().cancel()
                }
                onDiscard()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ledViewModel.log(null)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
        setContentView(R.layout.ir_led_settings)

        val cameraLiveData = getDefaultCameraContext().getCameraFeed()
        // Every camera update redraws the toggle and may start the IR LED load.
        cameraLiveData.liveData.observe(this) { onCameraUpdated(it) }
        val camera = cameraLiveData.liveData.value
        if (camera == null) {
            // With no cached camera, requests one; the observer above handles it once it arrives.
            getDefaultCameraContext().updateCameraWithUi(this, { }, { false })
        } else {
            observeIrLedData(camera)
        }

        // Runs even without a camera so that the toggle and mIrModeButton exist before any save.
        refreshIrModeView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.settings_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the save action is handled here; every other item goes to the superclass.
        return if(item.itemId == R.id.action_save) {
            onSave()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        ledViewModel.log(null)
    }

    override fun onStop() {
        ledViewModel.log(null)
        super.onStop()
    }

    /**
     * The declaration order must match the toggle positions and the irModeDescription entries.
     */
    enum class IrMode {
        OFF,
        ON,
        AUTO,
    }
}
