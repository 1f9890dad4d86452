/*
 * Camera record read by Gson from JSON whose snake_case keys are named in each SerializedName
 * annotation. The raw "config" object stays as a map of CameraConfig entries, and each mapper
 * property wraps that map in a typed view for one feature area, substituting an empty map when the
 * field is absent. The private mode string and the untyped services map are reduced to Boolean
 * checks.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.LedConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.MicrophoneConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.NightVisionMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.SoundDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdConfigMapper

import java.util.Date

/**
 * Declares features and permissions as overrides, so the Featureful and PermissionSystem members
 * work from these two lists.
 */
data class Camera(
    @SerializedName("config_state")
    val configState: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("audio_codec")
    val audioCodec: String,
    @SerializedName("owner")
    val owner: String,
    @SerializedName("timezone")
    val timezone: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("grantee_count")
    val granteeCount: Int,
    @SerializedName("width")
    val width: Int,
    @SerializedName("sound_enabled")
    val isSoundEnabled: Boolean,
    @SerializedName("online")
    val isOnline: Boolean,
    @SerializedName("type")
    val type: String,
    @SerializedName("owner_name")
    val ownerName: String,
    @SerializedName("last_online")
    val lastOnline: Date?,
    @SerializedName("connected")
    val isConnected: Boolean,
    @SerializedName("plan")
    val plan: String?,
    @SerializedName("rotation")
    val rotation: Int,
    @SerializedName("geo")
    val geo: List<Float>?,
    @SerializedName("permissions")
    override val permissions: List<String>,
    @SerializedName("first_online")
    val firstOnline: Date?,
    @SerializedName("name")
    val name: String,
    @SerializedName("upside_down")
    val isUpsideDown: Boolean,
    @SerializedName("config")
    val rawConfigMap: Map<String, CameraConfig>?,
    @SerializedName("created_at")
    val createdAt: Date?,
    @SerializedName("server")
    val serverId: String,
    @SerializedName("mode")
    private val mode: String?,
    @SerializedName("explicit_grantee_count")
    val explicitGranteeCount: Int,
    @SerializedName("recording_schedule")
    val recordingSchedule: RecordingSchedule?,
    @SerializedName("cloud_archive_mode")
    val cloudArchiveMode: CameraCloudArchiveModeOptions,
    @SerializedName("video_codec")
    val videoCodec: String,
    @SerializedName("last_offline")
    val lastOffline: Date?,
    @SerializedName("device_model")
    val deviceModel: String?,
    @SerializedName("services")
    val services: Map<String, Any>?,
    @SerializedName("features")
    override val features: List<String>,
) : Featureful, PermissionSystem {

    // Lets every mapper getter receive a non-null map, so a camera without a "config" object
    // yields mappers over no entries.
    private fun <K, V> Map<K, V>?.emptyIfNull(): Map<K, V> = this ?: emptyMap()

    // Java callers see this getter as getMode() rather than the default isModeOn().
    @get:JvmName("getMode")
    val isModeOn : Boolean
        get() {
            // Compares ignoring case, so "on" and "ON" give true; a null mode or any other text,
            // such as "off", gives false.
            return mode?.equals("on", true) ?: false
        }

    fun hasActiveService(name: String): Boolean {
        // True only when the named service is itself a map and its "active" entry equals Boolean
        // true; a missing service, a non-map value or a string "true" gives false.
        return services?.get(name)?.let { it as? Map<*, *> }?.get("active") == true
    }

    // Each read builds a new mapper from the current map; nothing is cached between reads, and
    // this holds for every mapper property below.
    val osdCameraConfigs: OsdConfigMapper
        get() = rawConfigMap.emptyIfNull().let(::OsdConfigMapper)

    val motionDetectorConfig: MotionDetectorConfigMapper
        get() = rawConfigMap.emptyIfNull().let(::MotionDetectorConfigMapper)

    val soundDetectorConfig: SoundDetectorConfigMapper
        get() = rawConfigMap.emptyIfNull().let(::SoundDetectorConfigMapper)

    val nighVisionConfig: NightVisionMapper
        get() = rawConfigMap.emptyIfNull().let(::NightVisionMapper)

    val ledConfigMapper: LedConfigMapper
        get() = rawConfigMap.emptyIfNull().let(::LedConfigMapper)

    val microphoneConfig: MicrophoneConfigMapper
        get() = rawConfigMap.emptyIfNull().let(::MicrophoneConfigMapper)

    val videoStreamConfigMapper: VideoStreamConfigMapper
        get() = rawConfigMap.emptyIfNull().let(::VideoStreamConfigMapper)
}
