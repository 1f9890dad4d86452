/*
 * Holds one camera of the v4 roster as Gson reads it, with getters that fill in absent values and
 * a natural sort order. Nullable private fields sit behind public getters: missing alert and
 * online modes read as ON, and missing permissions and PTZ features read as empty lists.
 * cameraPermissions maps names through CameraPermissionTypes, dropping unknown ones and staying
 * null when none were sent. compareTo sorts by lowercased name and breaks ties by id, so "garage"
 * (id 2) precedes "Porch" (id 1), and two cameras named "Door" sort by id. Remote-archive state is
 * read through the services object.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A camera (channel) of a server in the v4 roster (GET /public/roster). Its id is the channel
 * number within the server. A camera built from a width and height alone (a public camera) is
 * online, paid, and owned, with no services.
 */
data class Camera @JvmOverloads constructor(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("online")
    val isOnline: Boolean = true,
    @SerializedName("connected")
    val isConnected: Boolean = true,
    @SerializedName("paid")
    val isPaid: Boolean = true,
    @SerializedName("owner")
    val isOwner: Boolean = true,
    @SerializedName("alerts_muted")
    val isAlertsMuted: Boolean = false,
    @SerializedName("imitate_offline")
    val isImitatingOffline: Boolean = false,
    @SerializedName("online_mode")
    private val _onlineMode: AutoValue? = null,
    @SerializedName("rotation")
    val rotationAngle: Int = 0,
    @SerializedName("permissions")
    private val _permissions: List<String>? = null,
    @SerializedName("ptz")
    private val _ptzFeatures: List<PtzFeature>? = null,
    @SerializedName("services")
    val services: Services? = null,
    @SerializedName("tariff")
    val tariff: CameraTariff? = null,
    @SerializedName("alerts_mode")
    private val _alertsMode: AutoValue? = null,
    @SerializedName("tmp_alerts_muted")
    val isAlertsTemporaryMuted: Boolean = false,
    @SerializedName("tmp_alerts_muted_until")
    val alertsTemporaryMutedUntil: Date? = null,
    @SerializedName("tmp_offline")
    val isTemporaryOffline: Boolean = false,
    @SerializedName("tmp_offline_until")
    val temporaryOfflineUntil: Date? = null,
    @SerializedName("event_history_retention")
    val eventHistoryRetention: Int = 0,
    @SerializedName("archive_history_retention")
    val archiveHistoryRetention: Int = 0,
    @SerializedName("life_history_retention")
    val lifeHistoryRetention: Int = 0,
    @SerializedName("recorded_on_events")
    val isRecordedOnEvents: Boolean = false,
    @SerializedName("tariffs_allowed")
    val isTariffsAllowed: Boolean = false,
    @SerializedName("iva_modes")
    val ivaModes: List<String>? = emptyList(),
    @SerializedName("iva_mask")
    val ivaMask: String? = null,
    @SerializedName("restoring")
    val isRestoring: Boolean = false,
    @SerializedName("streaming_mode")
    val streamingMode: AutoValue? = null,
    @SerializedName("auto_reducing")
    val autoReducing: AutoValue? = null,
    @SerializedName("voice_notifications")
    val voiceNotifications: Boolean = false,
    @SerializedName("camera_light_enabled")
    val cameraLightEnabled: Boolean = false,
    @SerializedName("event_light_enabled")
    val eventLightEnabled: Boolean = false,
    @SerializedName("detection_mask")
    val detectionMask: String? = null,
    @SerializedName("occupancy_allowed")
    val occupancyAllowed: Boolean = false,
    @SerializedName("occupancy_default_max_physical_persons")
    val occupancyDefaultMaxPhysicalPersons: Int? = null,
    @SerializedName("model")
    val model: String? = null,
) : Comparable<Camera> {

    /**
     * A missing mode counts as ON, as for the server.
     */
    val alertsMode: AutoValue
        get() = _alertsMode ?: AutoValue.ON

    /**
     * A missing mode counts as ON, as for the server.
     */
    val onlineMode: AutoValue
        get() = _onlineMode ?: AutoValue.ON

    /**
     * Permission names as the roster sends them, e.g. "admin", "live".
     */
    val permissions: List<String>
        get() = _permissions ?: emptyList()

    /**
     * The known permissions; null when the roster sent none.
     */
    val cameraPermissions: List<CameraPermissionTypes>?
        get() = _permissions?.mapNotNull { CameraPermissionTypes[it] }

    // Drops null entries Gson leaves in the list, e.g. from a JSON null element, so callers get
    // only real features; an absent list gives an empty one.
    val ptzFeatures: List<PtzFeature>
        get() = _ptzFeatures?.filterNotNull() ?: emptyList()

    // False when services or its remote archive is absent; otherwise the archive's own isActive
    // decides.
    fun isRemoteArchiveActive(): Boolean = services?.remoteArchive?.isActive() ?: false

    /**
     * Natural order of cameras: by name, ignoring case, then by id.
     */
    override fun compareTo(other: Camera): Int =
        compareValuesBy(this, other, { it.name.lowercase() }, { it.id })
}
