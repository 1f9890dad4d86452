package com.zentarix.sdk.network.serialization

import com.google.gson.j_2
import com.google.gson.k_2
import com.google.gson.l_2
import com.google.gson.n_2
import com.zentarix.sdk.network.data.v5.CameraTariffObstacle
import com.zentarix.sdk.network.data.v5.TariffsCamerasItem
import com.zentarix.sdk.network.data.v5.TariffsCamerasList

import java.lang.reflect.Type

class TariffsCamerasDeserializer : k_2<TariffsCamerasList> {
    /**
     * An empty object gives null rather than an empty list; each key is a tariff id parsed as Int.
     */
    private fun n_2.toObstaclesList(): List<CameraTariffObstacle>? {
        val entrySet = y()
        if (entrySet.isEmpty()) {
            return null
        } else {
            val list = ArrayList<CameraTariffObstacle>(entrySet.size)
            entrySet.forEach { (key, value) ->
                val tariffId = key.toInt()
                val reason = value.n()
                list.add(CameraTariffObstacle(tariffId, reason))
            }
            return list
        }
    }

    override fun deserialize(
        json: l_2,
        typeOfT: Type,
        context: j_2
    ): TariffsCamerasList {
        val cameras = mutableListOf<TariffsCamerasItem>()
        // Input nests server id, then camera id, then an object with suitable and obstacles; one
        // item per camera.
        json.j().y().forEach { (serverId, cams) ->
            cams.j().y().forEach { (cameraId, tariffs) ->
                val cameraTariffsObject = tariffs.j()
                val suitable = cameraTariffsObject.A("suitable")
                    .map { it.g() }
                val obstacles = cameraTariffsObject.z("obstacles")
                    .j().toObstaclesList()

                val camera = TariffsCamerasItem(serverId, cameraId, suitable, obstacles)
                cameras.add(camera)
            }
        }
        return TariffsCamerasList(cameras.toList())
    }
}
