/*
 * Sends a connect-to-Wi-Fi request for one server through the network SDK and/or watches the
 * cameras roster until that server reports the target SSID. Results go to a caller's
 * CallStatusListener, which is held only weakly. The caller picks a mode through one of the three
 * public start methods. In WIFI_WIFI mode, a successful request is chained into roster tracking
 * from inside ConnectCallback. Both inner callbacks read the shared mutable fields mode,
 * listenerRef and tracker. After cancel(), any further start throws and the listener is dropped,
 * so late results reach nobody. The file-level opt-in covers the internal Koin scopeRegistry used
 * to fetch the logger.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package wifi.setup

import app.camera.attach.CamerasInRosterTracker
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.FallbackError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus.FAILED
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus.PREPARED
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus.SUCCEEDED
import com.zentarix.sdk.network.networkcall.NetworkCall
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools
import java.lang.ref.WeakReference
import java.util.concurrent.TimeoutException

/**
 * Responsible for:
 * 1. sending a "connect to Wi-Fi" command to a server;
 * 2. tracking the server in the cameras roster until it reports the expected Wi-Fi network.
 */
class ServerWifiConnector(
    private val serverId: String,
    private val ssid: String,
    private val password: String,
    private val authType: String?,
    private val camerasProvider: CamerasProvider
) : KoinComponent {


    /**
     * These are millisecond timeouts passed to CamerasInRosterTracker in the order Wi-Fi, camera,
     * roster. Roster tracking may last up to 300000 ms, which is five minutes.
     */
    companion object {
        private const val WIFI_TIMEOUT_MS = 5000L
        private const val CAMERA_TIMEOUT_MS = 5000L
        private const val ROSTER_TIMEOUT_MS = 300000L
    }

    /**
     * The Logger is resolved from Koin on first use. It comes from this component's scope if it is
     * a KoinScopeComponent, otherwise from the root scope.
     */
    private val lazyRepository: Lazy<Logger> = lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        (if (component is KoinScopeComponent) component.scope else getKoin().scopeRegistry.rootScope)
            .get(Logger::class, null, null)
    }

    private val logger: Logger
        get() = lazyRepository.value

    private enum class ConnectMode {
        WIFI_WIFI, // connect request, then roster tracking
        WIFI, // connect request only
        TRACK_ROSTER // roster tracking only
    }

    /**
     * Because the reference is weak, this connector does not keep the caller's listener alive.
     * Once the listener is collected, callbacks report to no one.
     */
    private var listenerRef: WeakReference<CallStatusListener<Void>?>? = null
    private var tracker: CamerasInRosterTracker? = null
    private var currentCall: NetworkCall<Void>? = null
    private var mode: ConnectMode? = null
    /**
     * This flag is set by cancel and never reset, so a cancelled instance cannot be started again.
     */
    private var cancelled = false

    private val trackingCallback = TrackingCallback()

    private val connectCallback = ConnectCallback()

    /**
     * Starts the given mode: either tracks the server in the cameras roster
     * or sends the "connect to Wi-Fi" request to the server.
     */
    private fun start(listener: CallStatusListener<Void>?, newMode: ConnectMode) {
        if (cancelled) {
            throw RuntimeException("Service already cancelled")
        }
        this.mode = newMode
        // Each start replaces the reference. The WIFI_WIFI chain passes the same listener back in.
        listenerRef = WeakReference(listener)
        if (mode == ConnectMode.TRACK_ROSTER) {
            // Tracking announces PREPARED itself, because there is no network call whose statuses
            // could be forwarded.
            listener?.onChanged(null, PREPARED, null, null)
            // SsidMatcher makes the tracker match only a roster status whose wifiSsid equals the
            // target. Terminal events arrive on trackingCallback.
            tracker = CamerasInRosterTracker(
                serverId,
                trackingCallback,
                camerasProvider,
                WIFI_TIMEOUT_MS,
                CAMERA_TIMEOUT_MS,
                ROSTER_TIMEOUT_MS,
                SsidMatcher(ssid)
            )
        } else {
            // The call is kept so that cancel() can abort it. Its statuses go to connectCallback,
            // which acts according to mode.
            currentCall = getNetworkSdk().api5Service?.connectServerToWifi(
                serverId, ssid, password, authType
            )
            currentCall?.enqueue(connectCallback)
        }
    }

    fun cancel() {
        cancelled = true
        // Clearing the listener means a request result arriving after cancellation is neither
        // forwarded nor chained into tracking.
        listenerRef = null
        currentCall?.cancel()
        tracker?.stop()
    }

    inner class ConnectCallback : CallStatusListener<Void> {

        override fun onChanged(
            call: NetworkCall<Void>?,
            status: CallStatus,
            v: Void?,
            error: NetworkError?
        ) {
            // Once WIFI_WIFI has switched to TRACK_ROSTER, late statuses from the finished request
            // are ignored.
            if (mode == ConnectMode.TRACK_ROSTER)
                return
            // Example in WIFI_WIFI: a FAILED status goes straight to the listener and tracking
            // never starts. A SUCCEEDED status is withheld and replaced by PREPARED plus tracking,
            // so the listener's eventual SUCCEEDED means the roster confirmed the SSID.
            listenerRef?.get()?.let { originListener ->
                if (status == CallStatus.SUCCEEDED) {
                    if (mode == ConnectMode.WIFI) {
                        logger.log("proceed $mode with status=$status, value=$v, error=$error")
                        originListener.onChanged(call, status, v, error)
                    } else if (mode == ConnectMode.WIFI_WIFI) {
                        logger.log("mode $mode succeeded, status=$status, value=$v, error=$error, start TRACK_ROSTER")
                        // start sets mode to TRACK_ROSTER before creating the tracker, so later
                        // request statuses hit the early return.
                        start(originListener, ConnectMode.TRACK_ROSTER)
                    }
                } else {
                    logger.log("proceed $mode with status=$status, value=$v, error=$error")
                    originListener.onChanged(call, status, v, error)
                }
            }
        }
    }

    inner class TrackingCallback : CamerasInRosterTracker.RosterListener {
        /**
         * Intermediate statuses are ignored, so the listener sees only terminal outcomes.
         */
        override fun onStatus(status: CamerasInRosterTracker.ServerStatus?) {
        }

        override fun onComplete(server: String?, code: Int, detail: String?, wifiSsid: String?) {
            // On a mismatch, FallbackError carries the reported SSID, or the target SSID if none
            // was reported.
            if (wifiSsid == ssid) {
                logger.log("proceed $mode with status=succeeded 'equal ssid'")
                listenerRef?.get()?.onChanged(null, SUCCEEDED, null, null)

            } else {
                logger.log("proceed $mode with status=failed")
                listenerRef?.get()?.onChanged(
                    null,
                    FAILED,
                    null,
                    FallbackError(wifiSsid ?: ssid)
                )
            }
            // The tracker is stopped after every terminal event, here and in onTimeout and
            // onError.
            tracker?.stop()
        }

        override fun onTimeout() {
            logger.log("proceed $mode with status=timeout")
            listenerRef?.get()?.onChanged(
                null, FAILED, null,
                ExceptionError(TimeoutException("Camera tracking in roster took to long time."))
            )
            tracker?.stop()
        }

        override fun onError(error: NetworkError?) {
            logger.log("proceed $mode with status=error: $error")
            listenerRef?.get()?.onChanged(
                null, FAILED, null,
                ExceptionError(TimeoutException("Camera tracking in roster took to long time; error: $error"))
            )
            tracker?.stop()
        }
    }

    class SsidMatcher(private val ssid: String) : CamerasInRosterTracker.RosterCondition {
        override fun matches(status: CamerasInRosterTracker.ServerStatus?): Boolean {
            // A null status never matches, because ssid is non-null.
            return status?.wifiSsid == ssid
        }
    }

    /**
     * The listener's SUCCEEDED arrives only after both the request and the roster check succeed.
     */
    fun startWifiWifiMode(outerCallback: CallStatusListener<Void>) {
        this.start(outerCallback, ConnectMode.WIFI_WIFI)
    }

    fun startWifiMode(outerCallback: CallStatusListener<Void>) {
        this.start(outerCallback, ConnectMode.WIFI)
    }

    fun getSsid(): String {
        return this.ssid
    }

    /**
     * Only the roster is tracked, with no request sent. The listener receives PREPARED
     * immediately.
     */
    fun startTrackRoster(outerCallback: CallStatusListener<Void>) {
        this.start(outerCallback, ConnectMode.TRACK_ROSTER)
    }
}
