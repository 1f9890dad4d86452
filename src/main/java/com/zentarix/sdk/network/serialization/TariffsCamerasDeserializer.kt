/*
 * Flattens a JSON object keyed by server id and then by camera id into a TariffsCamerasList. The
 * list has one item per camera, holding its suitable tariff ids and its obstacles. Each obstacles
 * object maps tariff-id keys to reason strings.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zentarix.sdk.network.data.v5.CameraTariffObstacle
import com.zentarix.sdk.network.data.v5.TariffsCamerasItem
import com.zentarix.sdk.network.data.v5.TariffsCamerasList

import java.lang.reflect.Type

class TariffsCamerasDeserializer : JsonDeserializer<TariffsCamerasList> {
    private fun JsonObject.toObstaclesList(): List<CameraTariffObstacle>? {
        val entrySet = entrySet()
        // An empty obstacles object yields null rather than an empty list.
        if (entrySet.isEmpty()) {
            return null
        } else {
            val list = ArrayList<CameraTariffObstacle>(entrySet.size)
            // Keys must be numeric tariff ids, for example "12" becomes 12; toInt throws
            // NumberFormatException on any other key.
            entrySet.forEach { (key, value) ->
                val tariffId = key.toInt()
                val reason = value.asString
                list.add(CameraTariffObstacle(tariffId, reason))
            }
            return list
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TariffsCamerasList {
        val cameras = mutableListOf<TariffsCamerasItem>()
        json.asJsonObject.entrySet().forEach { (serverId, cams) ->
            cams.asJsonObject.entrySet().forEach { (cameraId, tariffs) ->
                val cameraTariffsObject = tariffs.asJsonObject
                val suitable = cameraTariffsObject.getAsJsonArray("suitable")
                    .map { it.asInt }
                // Each camera needs an obstacles entry: if the key is missing, get returns null
                // and asJsonObject fails.
                val obstacles = cameraTariffsObject.get("obstacles")
                    .asJsonObject.toObstaclesList()

                val camera = TariffsCamerasItem(serverId, cameraId, suitable, obstacles)
                cameras.add(camera)
            }
        }
        return TariffsCamerasList(cameras.toList())
    }
}
