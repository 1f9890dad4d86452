/*
 * Keeps two views of the user's cameras and loads both in one refresh round. The first is a
 * CameraMap built from the v4 server list. The second is a replayed map of v5 Camera models built
 * from DeviceRepository servers. launchServerCalls runs both fetches concurrently on the IO
 * dispatcher, then reports prepared, value or error to listeners on the main thread.
 * fetchApi4Cameras replaces cameraMap, sorts the roster holder and marks the provider ready, and
 * CameraUpdater edits cameraMap only once it is ready. Single cameras reach observers through
 * notifyCameraChanged, which pushes into an observable call cached per camera id and created on
 * demand.
 */
package com.zentarix.client.ui.cameras

import androidx.lifecycle.asFlow
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.StickyProgressDialog
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.client.utility.kt.CoroutineValueNetworkLiveData
import com.zentarix.client.utility.kt.ObservableCall
import com.zentarix.client.utility.kt.fetchCallState
import app.extensions.firstValue
import com.zentarix.client.utility.kt.launchWithHandler
import com.zentarix.client.utility.kt.ownerMatches
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.EventClipsStatus
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import com.zentarix.sdk.network.service.v4.Api4Service
import app.devices.CameraSlice as DeviceCamera
import app.devices.DeviceRepository
import app.devices.ServerSlice as DeviceServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * ready tells whether cameraMap holds a loaded roster; CameraUpdater edits are dropped while it is
 * false.
 */
class CamerasProvider private constructor(
    initialValue: List<Server>,
    private var ready: Boolean,
    private val serverRosterHolder: ServerListCacheUpdater
) : KoinComponent {

    /**
     * Starts empty and not ready, so in-place edits are ignored until the first successful v4
     * fetch.
     */
    constructor(serverRosterHolderImpl: ServerListCacheUpdater) : this(
        initialValue = emptyList(),
        ready = false,
        serverRosterHolder = serverRosterHolderImpl
    )
    /**
     * Starts ready with the given roster, so CameraUpdater edits apply at once.
     */
    constructor(initialValue: List<Server>, serverRosterHolderImpl: ServerListCacheUpdater) : this(
        initialValue = initialValue,
        ready = true,
        serverRosterHolder = serverRosterHolderImpl
    )

    private val repository = DeviceRepository()

    /**
     * Replaced as a whole by fetchApi4Cameras, clear and CameraUpdater; it is never mutated in
     * place.
     */
    var cameraMap = CameraMap(initialValue)
        private set

    /**
     * Holds one observable call per camera id, created lazily by getCameraAsLiveData and written
     * from IO coroutines through notifyCameraChanged.
     */
    private val cameraLiveDataMap = ConcurrentHashMap<String, ObservableCall<Camera>>()

    /**
     * replay = 1 keeps the latest camera map for late subscribers and for hasActiveService; clear
     * empties that replay cache.
     */
    private val camerasMutableFlow = MutableSharedFlow<Map<String, Camera>>(replay = 1)

    private val camerasFlow = camerasMutableFlow.asSharedFlow()

    /**
     * Looked up from the network SDK on every access rather than stored.
     */
    private val api4Service: Api4Service
        get() = getNetworkSdk().api4Service

    fun getApi4Camera(cameraId: String): com.zentarix.sdk.network.data.v4.camera.Camera? {
        // Returns the second element of the pair stored for the id, or null when the id is not in
        // the current map.
        val api4Pair = cameraMap[cameraId] ?: return null
        return api4Pair.second
    }

    fun cameraUpdater(cameraId: String): CameraUpdater {
        return CameraUpdater(cameraId)
    }

    inner class CameraUpdater(private val cameraId: String) {

        /**
         * Like every CameraUpdater edit, this does nothing until the provider is ready.
         */
        fun setName(name: String) {
            updateCameraInPlace { camera ->
                camera.copy(name = name)
            }
        }

        fun setEventClipsEnabled(enabled: Boolean) {
            updateCameraInPlace { camera ->
                val services = camera.services
                // Cameras without a services object are returned unchanged, so the event clips
                // flag is only set where services already exist.
                if (services != null) {
                    camera.copy(
                        services = services.copy(eventClipsStatus = EventClipsStatus(enabled))
                    )
                } else {
                    camera
                }
            }
        }

        private fun updateCameraInPlace(
            updateBlock: (com.zentarix.sdk.network.data.v4.camera.Camera) -> com.zentarix.sdk.network.data.v4.camera.Camera
        ) {
            if (!ready) return

            // When updatedCamera returns null, the current map is kept as it is.
            val updatedMap = cameraMap.updatedCamera(cameraId, updateBlock)

            if (updatedMap != null) {
                cameraMap = updatedMap
            }
        }
    }

    fun hasActiveService(name: String): Boolean {
        // Checks the latest emitted v5 map, so it returns false before the first fetch and after
        // clear.
        val camerasMap = camerasFlow.firstValue ?: return false
        return camerasMap.values
            .any { camera ->
                camera.hasActiveService(name) && camera.ownerMatches()
            }
    }

    /**
     * Clears loaded cameras.
     */
    fun clear() {
        cameraMap = CameraMap(ArrayList())
        camerasMutableFlow.resetReplayCache()
    }

    /**
     * Checks if map contains camera by its id.
     *
     * @param id camera id.
     * @return true if map contains required camera. False otherwise.
     */
    fun containsCamera(id: String): Boolean {
        return cameraMap.containsKey(id)
    }

    fun getServersFlow(): SharedFlow<Map<String, DeviceServer>> {
        // Hands out the repository's servers flow directly.
        return repository?.servers ?: error("No repository yet")
    }

    suspend fun refreshRepository() {
        repository?.updateServers()
    }

    fun subscribeServers(listener: CallStatusListener<List<Server>>?) {
        // A null listener is dropped, but the refresh still runs.
        launchServerCalls(listOfNotNull(listener))
    }

    fun subscribe(
        uiCallBuilder: StickyProgressDialog.CallEnqueueBuilder<List<Server>>,
        listener: CallStatusListener<List<Server>>?
    ) {
        // The plain listener comes first, then the dialog's listener; both get the same
        // notifications.
        launchServerCalls(listOfNotNull(listener, uiCallBuilder.buildListener()))
    }

    suspend fun awaitServersUpdated() {
        // Suspends until one refresh round succeeds or fails; statuses such as prepared are
        // ignored. A failure without an error object resumes with a generic ExceptionError.
        suspendCoroutine<Unit> { continuation ->
            val awaiter = object : CallStatusListener<List<Server>> {
                override fun onChanged(
                    call: NetworkCall<List<Server>>?,
                    status: CallStatusListener.CallStatus,
                    data: List<Server>?,
                    error: NetworkError?
                ) {
                    when (status) {
                        CallStatusListener.CallStatus.SUCCEEDED -> continuation.resume(Unit)
                        CallStatusListener.CallStatus.FAILED -> continuation.resumeWithException(
                            error ?: ExceptionError(IllegalArgumentException("something happened"))
                        )
                        else -> { /* ignore */ }
                    }
                }
            }
            launchServerCalls(listOf(awaiter))
        }
    }

    /**
     * Returns the Job so callers such as addCamera can wait for the whole round.
     */
    private fun launchServerCalls(listeners: List<CallStatusListener<List<Server>>>): Job {
        return GlobalScope.launchWithHandler(Dispatchers.IO) {
            // Listeners are always notified on the main thread.
            suspend fun postResult(action: (CallStatusListener<List<Server>>) -> Unit) {
                withContext(Dispatchers.Main) {
                    listeners.forEach { action(it) }
                }
            }

            // supervisorScope keeps a failing fetch from cancelling its sibling; the failure
            // instead surfaces at await.
            supervisorScope {
                // Prepared is posted before either fetch starts.
                postResult { it.postPrepared() }

                val api4Deferred = async { fetchApi4Cameras() }
                val api5Deferred = async { fetchApi5Cameras() }

                val api4: NetworkCallState<List<Server>>? = api4Deferred.await()
                // A v5 failure is reported and ends the round, so the v4 result is not posted even
                // if cameraMap was already replaced.
                try {
                    api5Deferred.await()
                } catch (e: Exception) {
                    postResult { it.postError(null, ExceptionError(e)) }
                    return@supervisorScope
                }

                // Once v5 succeeds, the outcome follows the v4 state alone: a server list on
                // success, otherwise an error.
                when (api4) {
                    is NetworkCallState.Failed -> {
                        postResult { it.postError(null, api4.error) }
                    }
                    is NetworkCallState.Succeeded -> {
                        postResult { it.postValue(null, api4.value) }
                    }
                    // Null means the v4 call did not succeed.
                    null -> {
                        postResult {
                            it.postError(null, ExceptionError(IllegalStateException("Server list request failed")))
                        }
                    }
                    else -> { }
                }
            }
        }
    }

    private suspend fun fetchApi4Cameras(): NetworkCallState.Succeeded<List<Server>>? {
        // Any state other than Succeeded gives null, and cameraMap, the roster holder and ready
        // stay untouched.
        val state = fetchCallState(api4Service.getCameras())
        if (state !is NetworkCallState.Succeeded) {
            return null
        }

        // Cameras of embedded servers take over the server's connection and alert state.
        val cloudCameras = state.value.map { server ->
            if (!server.isEmbedded())
                server
            else
                server.copy(cameras = server.cameras.map { camera -> camera.copy(
                    isConnected = server.isConnected,
                    _alertsMode = server.alertsMode,
                    _onlineMode = server.onlineMode,
                    isAlertsMuted = server.isAlertsMuted,
                    isImitatingOffline = server.isImitatingOffline,
                    isAlertsTemporaryMuted = server.isAlertsTemporaryMuted,
                    alertsTemporaryMutedUntil = server.alertsTemporaryMutedUntil,
                    isTemporaryOffline = server.isTemporaryOffline,
                    temporaryOfflineUntil = server.temporaryOfflineUntil,
                ) })
        }
        // If every server has at most one camera and at least one has a camera, SERVER_ORDER sorts
        // them. Otherwise servers and their cameras are reversed, e.g. A[c1,c2], B[c3] becomes
        // B[c3], A[c2,c1].
        val sortedServers = cloudCameras
            .let {
                if (isSingleCameraRoster(it))
                    it.sortedWith(SERVER_ORDER)
                else
                    it.reversed().map { server -> server.copy(cameras = server.cameras.reversed()) }
            }
        cameraMap = CameraMap(sortedServers)
        serverRosterHolder.sort(sortedServers)
        // ready is set only after cameraMap has been replaced, so updaters never edit the old
        // roster.
        ready = true

        // Listeners get the unsorted list with the embedded-server fields applied, while cameraMap
        // and the roster holder get the sorted one.
        return NetworkCallState.Succeeded(state.call, cloudCameras)
    }

    suspend fun updateAndGetCamera(id: String): Camera {
        // requireNotNull throws IllegalArgumentException when the repository returns no camera.
        // Observers are updated before the camera is returned.
        val camera = toUiCamera(requireNotNull(repository.updateAndGetCamera(id)))
        notifyCameraChanged(camera)
        return camera
    }

    private suspend fun fetchApi5Cameras() {
        // Suspends until the repository's servers flow emits at least once.
        val serverList = repository.servers.first()
        val updatedCameras = serverList
            .values
            .flatMap { it.cameras }
            .map { toUiCamera(it) }
        notifyCamerasChanged(updatedCameras)
        // If two cameras share an id, the later one wins.
        val newMap = updatedCameras.associateBy { it.id }
        camerasMutableFlow.emit(newMap)
    }

    /**
     * Builds a UI camera from repository data; fields the repository does not provide get placeholder values.
     */
    private fun toUiCamera(camera: DeviceCamera): Camera {
        // Fields the repository lacks get empty strings, -1 or null, and isConnected is always
        // true.
        return Camera(
            configState = "", height = -1, audioCodec = "", owner = camera.owner, timezone = "",
            id = camera.id, granteeCount = -1, width = -1, isSoundEnabled = camera.soundEnabled,
            isOnline = camera.online, type = "", ownerName = "", lastOnline = null, isConnected = true,
            plan = null, rotation = camera.rotation, geo = null, permissions = camera.permissions,
            firstOnline = null, name = camera.name, isUpsideDown = camera.upsideDown,
            rawConfigMap = camera.config, createdAt = null, serverId = camera.serverId, mode = camera.mode,
            explicitGranteeCount = -1, recordingSchedule = camera.recordingSchedule,
            cloudArchiveMode = camera.cloudArchiveMode, videoCodec = "", lastOffline = null,
            deviceModel = camera.deviceModel, services = camera.services, features = camera.features
        )
    }

    private fun notifyCameraChanged(camera: Camera) {
        // Creates the cached observable call if the id has none, so publishing also registers the
        // id.
        val callLiveData = getCameraAsLiveData(camera.id)
        callLiveData.getStatusListener().postValue(null, camera)
    }

    private fun notifyCamerasChanged(cameras: List<Camera>) {
        cameras.forEach {
            notifyCameraChanged(it)
        }
    }

    /**
     * Publishes the camera to its observers.
     *
     * @param withValue camera to be published.
     */
    fun setCamera(withValue: Camera) {
        // Publishes through the same path as fetched cameras.
        notifyCameraChanged(withValue)
    }

    fun addCamera(camera: Camera, opener: Runnable): Job {
        // Runs a full server refresh without listeners and waits for it, whatever its result,
        // before running opener on the main thread.
        return GlobalScope.launchWithHandler(Dispatchers.IO) {
            launchServerCalls(emptyList()).join()

            withContext(Dispatchers.Main) {
                opener.run()
            }
        }
    }

    fun refreshCamera(cameraId: String) {
        // Delegates to cancel on the cached call, first creating the entry if it is absent.
        getCameraAsLiveData(cameraId).cancel()
    }

    fun getCamera(id: String): Camera? {
        // Returns whatever the observable currently holds, or null when nothing has been posted to
        // it.
        return getCameraAsLiveData(id).value.value
    }

    suspend fun getOrFetchCamera(cameraId: String): Camera {
        // Falls back to updateAndGetCamera, which also publishes, when no value is held yet.
        return getCameraAsLiveData(cameraId).value.value
            ?: updateAndGetCamera(cameraId)
    }

    fun getCameraAsLiveData(cameraId: String): ObservableCall<Camera> {
        // Under contention the block may run more than once, but only one call is stored per id.
        // The loader throws if the repository returns no camera.
        return cameraLiveDataMap.getOrPut(cameraId) {
            CoroutineValueNetworkLiveData<Camera> {
                toUiCamera(requireNotNull(repository.updateAndGetCamera(cameraId)))
            }
        }
    }

    fun getCameraFlow(cameraId: String): Flow<Camera> {
        // Converts the held LiveData with asFlow, so it emits only values that call receives.
        return getCameraAsLiveData(cameraId).value.asFlow()
    }

    fun getCamerasFlow(): SharedFlow<Map<String, Camera>> {
        return camerasFlow
    }

    val cameraMapErratic: CameraMap
        get() = cameraMap

    companion object {
        /**
         * Servers with cameras come first, then they are ordered by their first camera id. For
         * A[c1], B[], C[c0] the order is C, A, B.
         */
        private val SERVER_ORDER: Comparator<Server> = compareByDescending<Server> {
            it.cameras.isNotEmpty()
        }.thenBy { it.cameras.firstOrNull()?.id }

        /** True when any server of the roster has a camera. */
        fun hasCameras(roster: List<Server>): Boolean = roster.any { it.cameras.isNotEmpty() }

        /**
         * For camera counts [1, 0, 1] this is true; [0, 0] is false because the sum is 0, and [2]
         * is false.
         */
        fun isSingleCameraRoster(roster: List<Server>): Boolean {
            return roster.map { it.cameras.size }
                .all { it <= 1 } && roster.sumOf { it.cameras.size } > 0
        }
    }
}
