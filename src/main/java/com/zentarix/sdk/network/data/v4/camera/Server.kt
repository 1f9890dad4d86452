/*
 * Holds one server's state, read through Gson from the keys named in SerializedName, together with
 * its cameras. Derived members turn that raw data into answers: missing alert and online modes
 * count as ON, cameras are looked up by id, and feature, plugin and embedded checks go through
 * serverInfo, giving false when it is absent. A display label joins a name with a version.
 * compareTo puts online servers before offline ones, then orders by name, so sorting a server list
 * groups reachable servers first.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName
import app.text.NaturalOrder
import java.util.Date

data class Server(
    /**
     *  id
     */
    val id: String,

    /**
     *  name
     */
    val name: String,

    /**
     * online
     */
    @SerializedName("online") val isOnline: Boolean = false,

    /**
     * owner
     */
    @SerializedName("owner") val isOwner: Boolean = false,

    /**
     *  SoftwareVersionUpdateInfo
     */
    @SerializedName("version") val softwareVersionUpdateInfo: SoftwareVersionUpdateInfo? = null,

    /**
     *  ServerInfo
     */
    @SerializedName("info") val serverInfo: ServerInfo? = null,

    /**
     *  Подключен ли сервер
     */
    @SerializedName("connected") val isConnected: Boolean = false,


    @SerializedName("alerts_mode") private val _alertsMode: AutoValue? = null,


    @SerializedName("online_mode") private val _onlineMode: AutoValue? = null,

    /**
     * Заглушить оповещения
     */
    @SerializedName("alerts_muted")
    val isAlertsMuted: Boolean = false,

    /**
     * Сервер имитирует офлайн
     */
    @SerializedName("imitate_offline")
    val isImitatingOffline: Boolean = false,

    /**
     * Временно заглушить оповещения
     */
    @SerializedName("tmp_alerts_muted")
    val isAlertsTemporaryMuted: Boolean = false,

    /**
     * Время до которого оповещения будут заглушены
     */
    @SerializedName("tmp_alerts_muted_until")
    val alertsTemporaryMutedUntil: Date? = null,

    /**
     * Сервер временно считается офлайн
     */
    @SerializedName("tmp_offline")
    val isTemporaryOffline: Boolean = false,

    /**
     * Время до которого сервер будет считаться офлайн
     */
    @SerializedName("tmp_offline_until")
    val temporaryOfflineUntil: Date? = null,

    @SerializedName("restoring") val restoring: Boolean = false,
    @SerializedName("parts") val parts: List<String>? = null,
    @SerializedName("fitter") val fitter: String? = null,
    @SerializedName("computer") val computer: Boolean = false,
    @SerializedName("streaming_mode") val streamingMode: AutoValue? = null,
    @SerializedName("auto_reducing") val autoReducing: AutoValue? = null,
    @SerializedName("disabled") val disabled: Boolean = false,
    @SerializedName("mobile_only") val mobileOnly: Boolean = false,
    @SerializedName("booting") val booting: Boolean = false,
    @SerializedName("reboot_timestamp") val rebootTimestamp: Date? = null,
    @SerializedName("b2b_webcam") val b2bWebcam: Boolean = false,
    @SerializedName("hostname") val hostname: String? = null,

    /**
     *  list of camera
     */
    @SerializedName("cameras") val cameras: List<Camera>
) : Comparable<Server> {

    // Builds a server from only an id and cameras, with an empty name and every flag false. Fields
    // not passed here, such as restoring, parts or hostname, take the primary constructor's
    // defaults.
    constructor(serverId: String, cameras: List<Camera>) : this(
        id = serverId,
        name = "",
        isOnline = false,
        isOwner = false,
        softwareVersionUpdateInfo = null,
        serverInfo = null,
        isConnected = false,
        _alertsMode = null,
        _onlineMode = null,
        isAlertsMuted = false,
        isImitatingOffline = false,
        isAlertsTemporaryMuted = false,
        alertsTemporaryMutedUntil =  null,
        isTemporaryOffline =  false,
        temporaryOfflineUntil = null,
        cameras = cameras
    )

    // A null alerts mode, for example when the key was missing from the response, reads as
    // AutoValue.ON.
    val alertsMode: AutoValue
        get() = _alertsMode ?: AutoValue.ON

    // Same fallback as alertsMode: a null online mode reads as ON.
    val onlineMode: AutoValue
        get() = _onlineMode ?: AutoValue.ON

    // Scans the cameras in order and returns the first one with a matching id, or null if none
    // matches.
    fun findCamera(cameraId: Int): Camera? = cameras.firstOrNull {
        it.id == cameraId
    }

    fun getFullNameAndVersion(): String? {
        // Falls back to the server id when serverInfo or its fullName is null.
        val name = this.serverInfo?.fullName ?: this.id
        val version = this.softwareVersionUpdateInfo?.currentVersion

        // listOfNotNull drops a missing version, so fullName "Home" with version "2.1" gives "Home
        // 2.1", and no version gives just the name. The result is always a non-null string.
        return listOfNotNull(name, version).joinToString(" ")
    }

    fun hasLocalArchive(): Boolean {
        // With no serverInfo the server is treated as lacking local archive recording.
        return this.serverInfo?.hasFeature(CameraFeature.ARCHIVE_RECORDING) ?: false
    }

    fun hasPushToTalk(): Boolean {
        // Push-to-talk counts only when serverInfo lists that plugin. Otherwise the result is
        // false.
        return this.serverInfo?.hasPlugin(CameraPlugin.PUSH_TO_TALK) ?: false
    }

    fun isEmbedded(): Boolean {
        return this.serverInfo?.isEmbedded ?: false
    }

    fun isUpdateAvailable(): Boolean {
        // True only when an update string exists and contains a non-whitespace character. A null
        // info object, a null update or a blank update all give false.
        return !this.softwareVersionUpdateInfo?.update.isNullOrBlank()
    }

    // true.compareTo(false) is 1, and multiplying by -1 makes it -1, so an online server sorts
    // before an offline one.
    override fun compareTo(other: Server): Int {
        // сначала сортируем по online, (используем -1 for reverse order)
        val compareOnlineResult = isOnline.compareTo(other.isOnline) * -1

        // A non-zero result means the online flags differ, which decides the order on its own.
        if (compareOnlineResult != 0) {
            // Servers with equal online status are ordered by NaturalOrder.compareNatural on their
            // names.
            return compareOnlineResult
        }

        // далее по имени
        return NaturalOrder.compareNatural(this.name, other.name)
    }
}
