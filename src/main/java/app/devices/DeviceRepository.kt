/*
 * Fetches raw camera and server JSON through the network SDK's v5 service and parses it with Gson
 * into CameraSlice and ServerSlice. Each request sends a projection map listing the JSON fields to
 * return. Results are published through replaying shared flows that keep only the latest map,
 * keyed by id. Both methods run on the IO dispatcher and do nothing when the SDK has no v5
 * service.
 */
package app.devices

import app.extensions.firstValue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext

class DeviceRepository {

    /**
     * Read again from the SDK on each access; when it is null, the methods return early.
     */
    private val api5Service: Api5Service? get() = this.getNetworkSdk().api5Service

    /**
     * A replay of 1 lets new collectors receive the latest server map at once.
     */
    private val serversInput: MutableSharedFlow<Map<String, ServerSlice>> = MutableSharedFlow(1)

    val servers: SharedFlow<Map<String, ServerSlice>> = serversInput.asSharedFlow()

    private val camerasInput: MutableSharedFlow<Map<String, CameraSlice>> = MutableSharedFlow(1)

    private val cameras: SharedFlow<Map<String, CameraSlice>> = camerasInput.asSharedFlow()

    /**
     * The subclass keeps the generic List<ServerSlice> type that Gson needs to parse the list.
     */
    private class ServerListType : TypeToken<List<ServerSlice>>()

    private val gson: Gson = ZentarixNetworkSdk.getDefaultGson()

    companion object {

        // The projection used for cameras inside server lists.
        private val cameraFieldTypes = mapOf(
                "features" to 1,
                "owner" to 1,
                "id" to 1,
                "sound_enabled" to 1,
                "online" to 1,
                "rotation" to 1,
                "permissions" to 1,
                "name" to 1,
                "upside_down" to 1,
                "config" to 1,
                "server" to 1,
                "cloud_archive_mode" to 1,
                "device_model" to 1,
                "services" to 1,
                "mode" to 1
        )

        // Adds recording_schedule for single-camera fetches.
        private val cameraFullFieldTypes = cameraFieldTypes + mapOf(
                "recording_schedule" to 1
        )

        // Nests the camera projection under "cameras", so cameras in server lists have no
        // recording schedule.
        private val serverFieldTypes: Map<String, Any> = mapOf(
                "id" to 1,
                "software_version" to 1,
                "available_updates" to 1,
                "device_type" to 1,
                "cameras" to cameraFieldTypes
        )

    }

    /**
     * Returns the parsed camera, or null without a service. It merges the camera into the last
     * camera map, replacing any entry with the same id and keeping the rest.
     */
    suspend fun updateAndGetCamera(cameraId: String) = withContext(Dispatchers.IO) dc@{
        val api5Service = api5Service ?: return@dc null
        val camera = gson.fromJson(api5Service.getRawCamera(cameraId, cameraFullFieldTypes).executeAsync(), CameraSlice::class.java)
        // orEmpty turns a null result into an empty map before copying.
        val currentSlices = camerasInput.firstValue.orEmpty().toMutableMap()
        currentSlices[camera.id] = camera
        camerasInput.emit(currentSlices)
        camera
    }

    /**
     * Replaces the whole server map instead of merging into it, so servers missing from the
     * response disappear.
     */
    suspend fun updateServers() = withContext(Dispatchers.IO) dc@{
        val api5Service = api5Service ?: return@dc
        // If Gson returns null for the body, orEmpty turns it into an empty list and an empty map
        // is emitted.
        val list: List<ServerSlice> = gson.fromJson<List<ServerSlice>>(
                api5Service.getRawServerList(projection = serverFieldTypes).executeAsync(),
                ServerListType().type
        ).orEmpty()
        val currentSlices = mutableMapOf<String, ServerSlice>()
        for (item in list) {
            // If two servers share an id, the later one wins.
            currentSlices[item.id] = item
        }
        serversInput.emit(currentSlices)
    }

}
