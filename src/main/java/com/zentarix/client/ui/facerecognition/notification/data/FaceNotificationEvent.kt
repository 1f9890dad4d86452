package com.zentarix.client.ui.facerecognition.notification.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import org.intellij.lang.annotations.Language
import java.util.Date

/*
{
    "type": "face-recognized",
    "event": "face-recognized",
    "time": 1554466657,
    "camera": "100-OhxHeG0z2",
    "camera_name": "Камера 1",
    "event_image_url": "...",
    "person": {..},
    "gallery": {..},
    "server": "100-0nWKIyLy6",
    "server_name": "Тестовый сервер",
    "user": "100-8Ax6EciT",
}
 */
@Keep
internal data class FaceNotificationEvent(
    val type: String?,
    val event: String?,
    val user: String?,
    val time: Date?,
    @SerializedName("server")
    val serverId: String?,
    @SerializedName("server_name")
    val serverName: String?,
    @SerializedName("camera")
    val cameraId: String?,
    @SerializedName("camera_name")
    val cameraName: String?,
    @SerializedName("event_image_url")
    val eventImageUrl: String?,
    // Два этих поля получая из FCM приходят в виде Сторки json
    @SerializedName("person")
    private val rawPerson: String?,
    @SerializedName("gallery")
    private val rawGallery: String?
) {


    /**
     * The gallery arrives as its own JSON string inside the message data, so it is parsed here
     * only when asked for, and the result is null when the field is absent.
     */
    fun fetchGallery(): FaceNotificationGallery? {
        val gallery: String? = rawGallery
        return if (gallery == null) {
            null
        } else {
            ZentarixNetworkSdk.fromJson(gallery, FaceNotificationGallery::class.java)
        }
    }

    /**
     * As with the gallery, the person is a nested JSON string, and the result is null when the
     * field is missing.
     */
    fun fetchPerson(): FaceNotificationPerson? {
        val person: String? = rawPerson
        return if (person == null) {
            null
        } else {
            ZentarixNetworkSdk.fromJson(person, FaceNotificationPerson::class.java)
        }
    }


    companion object {

        @Language("JSON")
        private val sampleJson = """
{
    "type": "face-recognized",
    "event": "face-recognized",
    "time": 1551362505,
    "camera_name": "Вход",
    "event_image_url": "https://images.unsplash.com/photo-1556389249-eb8b2897a8a8?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&auto=format&fit=crop&w=334&q=80%20334w",
    "person": "{\"id\": \"100-0KXWuCNIbyv2\",\"name\": \"Иванов\",\"image_url\": \"https://images.unsplash.com/photo-1556180506-ddc9d89d8d98?ixlib=rb-1.2.1&auto=format&fit=crop&w=333&q=80%20333w\"}",
    "gallery": "{\"id\": \"100-eMPSiVmT2\",\"name\": \"Плакаты\",\"color\": \"#beef00\"}"
}"""

        /**
         * In the sample, person and gallery are escaped JSON strings, so reading it as a map gives
         * the same flat string map that FCM delivers.
         */
        private fun createSampleNotification(): FaceNotificationEvent {
            // Преобразую в словарь дабы он получил такую структуру, которую клиентская модель ожидает
            val fancyDict = ZentarixNetworkSdk.fromJson(sampleJson, Map::class.java) as Map<String, String>
            return ofFancyDict(fancyDict)
        }

        /**
         * Из [com.google.firebase.messaging.RemoteMessage] приходит такая структура
         * ```kotlin
         * val rawRemoteMessage = mapOf(
         *     "data" to mapOf(
         *         "person" to FaceNotificationPerson(...).toJson(),
         *         "gallery" to FaceNotificationGallery(...).toJson(),
         *     )
         * )
         * ```
         * @see fetchPerson
         * @see fetchGallery
         */
        fun ofFancyDict(dict: Map<String, String>): FaceNotificationEvent {
            // Turning the flat map back into JSON lets Gson apply this class's @SerializedName
            // mappings and field types, while person and gallery stay strings for the fetch
            // methods.
            val json = ZentarixNetworkSdk.toJson(dict)
            return ZentarixNetworkSdk.fromJson(json, FaceNotificationEvent::class.java)!!
        }
    }
}
