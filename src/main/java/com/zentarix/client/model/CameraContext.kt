/*
 * Keeps one camera's identity (server id plus numeric id) and hands out live network-backed data
 * for that camera: its v5 feed, plugin states and a v4 camera/server pair from the shared
 * CamerasProvider. Every accessor that returns a transient holder first calls checkTransientField,
 * which rebuilds all holders through initTransientFields when the checker field has come back
 * null. Motion detector data has three layers: the value loaded over the network, an adopted
 * actual copy and an edited modified copy. updateCameraWithUi ties the camera feed to a loading
 * dialog inside a lifecycle-bound coroutine.
 */
package com.zentarix.client.model

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.NetworkCallLiveData
import com.zentarix.client.utility.kt.ObservableCall
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.PublicCameraInfo
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v4.camera.Camera as CameraV4
import com.zentarix.sdk.network.data.v5.Camera as V5Camera
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.Led
import com.zentarix.sdk.network.data.v5.MotionDetector
import com.zentarix.sdk.network.data.v5.SoundDetector
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import camera.CameraId
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings.NotificationSettingsInteractor

class CameraContext(val serverId: String, val cameraIdOnly: Int) : KoinComponent {

    /**
     * Derived once from the constructor arguments; every network request and every provider lookup
     * in this class is keyed by this value.
     */
    private val cameraId = CameraId.from(serverId, cameraIdOnly)

    // Transient fields are null after deserialization; a null checker means they must be re-created
    @Transient
    private var checker: Any? = Any()

    /**
     * Each transient holder below is also created in initTransientFields, so a change to one
     * initializer must be made in both places or rebuilt instances will behave differently.
     */
    @Transient
    private var cameraFeed: ObservableCall<V5Camera> = get<CamerasProvider>()
        .getCameraAsLiveData(cameraId)

    @Transient
    private var motionDetectorLiveData =
        NetworkCallLiveData<MotionDetector> {
            // The api5Service reference is read only when the holder runs its request, not when
            // the holder is built.
            getNetworkSdk().api5Service!!.getMotionDetectorPlugin(cameraId)
        }

    @Transient
    private var soundDetectorLiveData =
        NetworkCallLiveData<SoundDetector> {
            getNetworkSdk().api5Service!!.getSoundDetectorPlugin(cameraId)
        }

    @Transient
    private var irLedLiveData =
        NetworkCallLiveData<IrLed> {
            getNetworkSdk().api5Service!!.getIrLedPlugin(cameraId)
        }

    @Transient
    private var ledLiveData =
        NetworkCallLiveData<Led> {
            getNetworkSdk().api5Service!!.getLedPlugin(cameraId)
        }

    @Transient
    private var micSensitivityLiveData =
        NetworkCallLiveData<Int> {
            getNetworkSdk().api5Service!!.getMicrophoneSensitivityPlugin(cameraId)
        }

    /**
     * Stays null until setMotionDetector is called; until then getActualMotionDetector falls back
     * to the network-loaded value.
     */
    private var actualMotionDetector: MotionDetector? = null
    /**
     * An edited copy that callers can compare with the actual value; setMotionDetector overwrites
     * it, so any pending edit is lost.
     */
    private var modifiedMotionDetector: MotionDetector? = null
    var cameraInfo: PublicCameraInfo? = null

    /**
     * Returns the adopted value if one was set, otherwise whatever the motion detector holder
     * currently has, which is null before it loads.
     */
    fun getActualMotionDetector(): MotionDetector? {
        return actualMotionDetector ?: getMotionDetector()
    }

    /**
     * Reads the feed's current data without starting a request, so it gives null unless the feed
     * has already produced a camera.
     */
    fun getApi5Camera(): V5Camera? {
        checkTransientField()

        return getCameraFeed().value.value
    }

    @Throws(NoSuchElementException::class)
    fun getCamera(): CameraV4 = getCameraAndServer(get()).second

    /**
     * A lookup in the provider's map by cameraId; a missing entry raises NoSuchElementException,
     * so callers that are unsure should call isCameraPresent first.
     */
    @Throws(NoSuchElementException::class)
    fun getCameraAndServer(camerasProvider: CamerasProvider): Pair<Server, CameraV4> =
        camerasProvider.cameraMapErratic[cameraId] ?: throw NoSuchElementException("Video server and/or camera not found by id '$cameraId'")

    fun getCameraFeed(): ObservableCall<V5Camera> {
        checkTransientField()
        return cameraFeed
    }

    fun getCameraId() = cameraId

    /**
     * The updater is bound to this camera's id, so it changes only this camera's in-memory entry.
     */
    fun getCameraInMemoryUpdater(camerasProvider: CamerasProvider): CamerasProvider.CameraUpdater =
        camerasProvider.cameraUpdater(cameraId)

    fun getIrLed(): IrLed? {
        return getIrLedLiveData().value.value
    }

    fun getIrLedLiveData(): NetworkCallLiveData<IrLed> {
        checkTransientField()
        return irLedLiveData
    }

    fun getLed(): Led? {
        return getLedLiveData().value.value
    }

    fun getLedLiveData(): NetworkCallLiveData<Led> {
        checkTransientField()
        return ledLiveData
    }

    fun getMicSensitivity(): Int? {
        return getMicSensitivityLiveData().value.value
    }

    fun getMicSensitivityLiveData(): NetworkCallLiveData<Int> {
        checkTransientField()
        return micSensitivityLiveData
    }

    /**
     * Falls back in turn: modified, then actual, then loaded value; it returns null only when all
     * three are null.
     */
    fun getModifiedMotionDetector(): MotionDetector? {
        return modifiedMotionDetector ?: getActualMotionDetector()
    }

    fun getMotionDetector(): MotionDetector? {
        return getMotionDetectorLiveData().value.value
    }

    fun getMotionDetectorLiveData(): NetworkCallLiveData<MotionDetector> {
        checkTransientField()
        return motionDetectorLiveData
    }

    /**
     * Falls back to default settings when none are stored for this camera.
     */
    fun getNotificationSettings() =
        get<NotificationSettingsInteractor>()
            .getCameraNotificationSettingsOrDefault(cameraId)

    @Throws(NoSuchElementException::class)
    fun getServer(): Server = getCameraAndServer(get()).first

    fun getSoundDetector(): SoundDetector? {
        return getSoundDetectorLiveData().value.value
    }

    fun getSoundDetectorLiveData(): NetworkCallLiveData<SoundDetector> {
        checkTransientField()
        return soundDetectorLiveData
    }

    /**
     * Checks the same map that getCameraAndServer reads, so true here means those getters will not
     * throw for this provider.
     */
    fun isCameraPresent(camerasProvider: CamerasProvider): Boolean {
        return camerasProvider.cameraMapErratic.containsKey(cameraId)
    }

    fun setModifiedMotionDetector(modifiedMotionDetector: MotionDetector?) {
        this.modifiedMotionDetector = modifiedMotionDetector
    }

    /**
     * Adopts the given value as both actual and modified, which resets any edit made through
     * setModifiedMotionDetector.
     */
    fun setMotionDetector(motionDetector: MotionDetector) {
        this.actualMotionDetector = motionDetector
        this.setModifiedMotionDetector(motionDetector)
    }

    /**
     * onError returns whether the caller handled the failure; false makes this method show a
     * network-unavailable dialog with retry. The block runs only while the activity is at least
     * started.
     */
    fun updateCameraWithUi(activity: AppCompatActivity, onSuccess: (V5Camera) -> Unit, onError: (NetworkError) -> Boolean) {
        activity.lifecycleScope.launchWhenStarted {
            // Suspends until the call completes or is cancelled; cancellation closes the dialog and stops the call
            suspendCancellableCoroutine<Unit> { continuation ->
                val dialog = DialogHelper.showCancellableDialog(
                    activity,
                    0,
                    activity.getString(R.string.faceEvents_state_loading),
                    null
                )

                // The dialog is shown before the observer is attached and the call is started, so
                // it is already visible when the first status arrives.
                dialog.show()

                // Results that arrive after the continuation is resumed or cancelled are dropped, so
                // none reach a closed dialog.
                getCameraFeed().observeCall(activity, object : CallStatusListener<V5Camera> {
                override fun onChanged(apiCall: NetworkCall<V5Camera>?, status: CallStatus, data: V5Camera?, error: NetworkError?) {
                    if (!continuation.isActive) {
                        return
                    }


                    // For example, on FAILED with onError returning false, the loading dialog is
                    // closed and the coroutine resumed here, then the error dialog is shown below.
                    if (status.isCompleted()) {
                        dialog.dismiss()
                        continuation.resume(Unit)
                    }

                    // SUCCEEDED is assumed to carry non-null data; onSuccess runs after the dialog
                    // is dismissed and the coroutine resumed.
                    if (status == CallStatus.SUCCEEDED) {
                        onSuccess.invoke(data!!)
                    } else if (status == CallStatus.FAILED && !onError.invoke(error!!)) {
                        DialogHelper.showErrorMessageRes(activity, 0, R.string.errNetwUnavailable, object : DialogHelper.DialogListener {
                            override fun onRetry() {
                                // Retry launches a new coroutine and dialog; the earlier coroutine
                                // has already been resumed and ignores later results.
                                updateCameraWithUi(activity, onSuccess, onError)
                            }

                            override fun onSkip() {
                            }
                        }, 0, 0)
                    }
                }
                })
                // Started only after the observer is attached, so a completion status produced by
                // this call has a listener to reach.
                getCameraFeed().start()

                // The continuation is resumed once the call completes; cancellation before then
                // closes the dialog and cancels the feed call.
                continuation.invokeOnCancellation {
                    dialog.cancel()
                    getCameraFeed().cancel()
                }
            }
        }
    }

    /**
     * Fast path without locking; the synchronized block checks again so only one thread rebuilds
     * the fields.
     */
    private fun checkTransientField(){
        if (checker != null) {
            return
        }

        synchronized(lock) {
            if (checker != null) {
                return@synchronized
            }

            // All holders are rebuilt before checker is set, so a thread that sees a non-null
            // checker on the fast path skips rebuilding.
            initTransientFields()

            checker = Any()
        }
    }

    /**
     * Replaces every transient holder with a new instance bound to the same cameraId; observers
     * attached to the old instances are not moved over.
     */
    private fun initTransientFields(){
        cameraFeed = get<CamerasProvider>()
            .getCameraAsLiveData(cameraId)

        motionDetectorLiveData =
            NetworkCallLiveData<MotionDetector> {
                getNetworkSdk().api5Service!!.getMotionDetectorPlugin(cameraId)
            }

        soundDetectorLiveData =
            NetworkCallLiveData<SoundDetector> {
                getNetworkSdk().api5Service!!.getSoundDetectorPlugin(cameraId)
            }

        irLedLiveData =
            NetworkCallLiveData<IrLed> {
                getNetworkSdk().api5Service!!.getIrLedPlugin(cameraId)
            }

        ledLiveData =
            NetworkCallLiveData<Led> {
                getNetworkSdk().api5Service!!.getLedPlugin(cameraId)
            }

        micSensitivityLiveData =
            NetworkCallLiveData<Int> {
                getNetworkSdk().api5Service!!.getMicrophoneSensitivityPlugin(cameraId)
            }
    }

    /**
     * Not marked transient, unlike the holders above; it is used only to serialize rebuilding in
     * checkTransientField.
     */
    private val lock = Any()
}
