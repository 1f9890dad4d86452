/*
 * Holds cameras as an immutable map keyed by a camera id string built from server id and camera
 * id, with each value pairing the camera and its server. It can be built from a server list or
 * from camera-to-server pairs, and it also keeps a server list. Filtering and updating never
 * mutate; they return new instances. It also sums tariff costs, builds display names, and picks
 * the network call that deletes a camera.
 */
package com.zentarix.client.model

import camera.CameraId
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.NetworkCall
import java.security.InvalidKeyException
import org.koin.core.component.KoinComponent

class CameraMap private constructor(
    list: List<Server>?,
    delegate: Map<String, Pair<Server, Camera>>,
) : Map<String, Pair<Server, Camera>> by delegate, KoinComponent {

    /**
     * When no list is passed, it is derived from the values' servers, deduplicated by equality in
     * first-seen order; entries for servers S1, S1, S2 give [S1, S2].
     */
    val list: List<Server> = list ?: delegate.values.groupBy { it.first }.keys.toList()

    constructor(list: List<Server>) : this(
        list = list,
        delegate = groupByCameraId(list),
    )

    /**
     * Build [CameraMap] from [Camera] and [Server] combinations.
     * @see EMPTY
     */
    constructor(m: Map<Camera, Server>) : this(list = m.map { (camera, server) ->
        server.copy(cameras = listOf(camera))
    })

    /**
     * Keys are camera id strings, so plain camera ids will not match.
     */
    fun filterCameras(cameraIds: List<String>): CameraMap = filterEntries {
        it.key in cameraIds
    }

    /**
     * Surviving entries are regrouped by server, and each server is copied with only its surviving
     * cameras, so the new list drops servers left with none.
     */
    fun filterEntries(predicate: (Map.Entry<String, Pair<Server, Camera>>) -> Boolean): CameraMap =
        filter(predicate)
            .entries
            .groupBy { it.value.first }
            .map { (server, cameras) ->
                server.copy(cameras = cameras.map { it.value.second })
            }.let(::CameraMap)

    fun findEntry(predicate: (Map.Entry<String, Pair<Server, Camera>>) -> Boolean) =
        entries.firstOrNull(predicate)

    fun findServer(id: String): Server? = list.firstOrNull { it.id == id }

    fun findServerByCamera(camera: Camera): Server? =
        entries.find { (_, pair) -> pair.second == camera }?.value?.first

    /**
     * Returns null when the id is absent or api5Service is null; otherwise deletes the whole
     * server if its camera list is empty, else only the camera.
     */
    fun getDeleteCameraCall(cameraId: String): NetworkCall<Void>? = get(cameraId)?.let { (server, _) ->
        val hasNoCameras = server.cameras.isEmpty()
        getNetworkSdk().api5Service?.run {
            if (hasNoCameras) {
                deleteServer(server.id)
            } else {
                deleteCamera(cameraId)
            }
        }
    }

    fun getEntryList(): List<Map.Entry<String, Pair<Server, Camera>>> = entries.toList()

    fun getFullName(cameraId: String) = get(cameraId)?.getName()

    /**
     * Cameras without a tariff add 0; costs 100, none and 50 give 150.
     */
    val tariffsCost: Int
        get() = values.sumOf { (_, camera) -> camera.tariff?.cost ?: 0 }

    fun isFakeCamera(camera: Camera): Boolean = findServerByCamera(camera) == null

    @Throws(InvalidKeyException::class)
    fun updatedCamera(cameraId: String, updater: (Camera) -> Camera): CameraMap? =
        updatedEntry(cameraId) { copy(second = updater(second)) }

    @Throws(InvalidKeyException::class)
    fun updatedEntry(
        cameraId: String,
        updater: Pair<Server, Camera>.() -> Pair<Server, Camera>,
    ): CameraMap? =
        get(cameraId)?.let { pair ->
            val updated = updater(pair)
            val (server, camera) = updated
            // The key is rebuilt from the updated pair, so an updater may change any field except
            // the server id or camera id.
            if (CameraId.build(server.id, camera.id) != cameraId) {
                throw InvalidKeyException("CameraID after modification MUST be the same.")
            }
            // Passing null makes the list be re-derived from the merged entries.
            CameraMap(null, this + mapOf(cameraId to updated))
        }

    companion object {
        @JvmField
        val EMPTY = CameraMap(emptyList())

        /**
         * If two servers yield the same id, toMap keeps the later entry.
         */
        fun groupByCameraId(servers: List<Server>): Map<String, Pair<Server, Camera>> =
            servers.flatMap { server ->
                server.cameras.map { camera -> CameraId.build(server.id, camera.id) to (server to camera) }
            }.toMap()
    }
}
