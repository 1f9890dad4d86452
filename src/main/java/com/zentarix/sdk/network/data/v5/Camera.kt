package com.zentarix.sdk.network.data.v5

import serialization.JsonName

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.LedConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.MicrophoneConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.NightVisionMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.SoundDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdConfigMapper

import java.util.Date

data class Camera(
    @JsonName("config_state")
    val configState: String,
    @JsonName("height")
    val height: Int,
    @JsonName("audio_codec")
    val audioCodec: String,
    @JsonName("name")
    val owner: String,
    @JsonName("timezone")
    val timezone: String,
    @JsonName("id")
    val id: String,
    @JsonName("grantee_count")
    val granteeCount: Int,
    @JsonName("width")
    val width: Int,
    @JsonName("sound_enabled")
    val isSoundEnabled: Boolean,
    @JsonName("online")
    val isOnline: Boolean,
    @JsonName("type")
    val type: String,
    @JsonName("owner_name")
    val ownerName: String,
    @JsonName("last_online")
    val lastOnline: Date?,
    @JsonName("connected")
    val isConnected: Boolean,
    @JsonName("plan")
    val plan: String?,
    @JsonName("rotation")
    val rotation: Int,
    @JsonName("geo")
    val geo: List<Float>?,
    @JsonName("permissions")
    val permissions: List<String>,
    @JsonName("first_online")
    val firstOnline: Date?,
    @JsonName("name")
    val name: String,
    @JsonName("upside_down")
    val isUpsideDown: Boolean,
    @JsonName("config")
    val rawConfigMap: Map<String, CameraConfig>?,
    @JsonName("created_at")
    val createdAt: Date?,
    @JsonName("server")
    val serverId: String,
    @JsonName("mode")
    private val mode: String?,
    @JsonName("explicit_grantee_count")
    val explicitGranteeCount: Int,
    @JsonName("recording_schedule")
    val recordingSchedule: RecordingSchedule?,
    @JsonName("cloud_archive_mode")
    val cloudArchiveMode: CameraCloudArchiveModeOptions,
    @JsonName("video_codec")
    val videoCodec: String,
    @JsonName("last_offline")
    val lastOffline: Date?,
    @JsonName("device_model")
    val deviceModel: String?,
    @JsonName("services")
    val services: Map<String, Any>?,
    @JsonName("features")
    override val features: List<String>,
) : Featureful {

    // Lets every config mapper below receive an empty map rather than null when the response has
    // no "config".
    private fun <K, V> Map<K, V>?.emptyIfNull(): Map<K, V> = this ?: emptyMap()

    // Java callers see this as getMode(). The private mode property gets no generated getter, so
    // the names do not clash.
    @get:JvmName("getMode")
    val isModeOn : Boolean
        get() {
            // Case-insensitive, so "on" and "ON" both give true. A null mode or any other value
            // gives false.
            return mode?.equals("on", true) ?: false
        }

    fun hasActiveService(name: String): Boolean {
        // True only when the service entry is a map whose "active" value is the Boolean true. A
        // missing service, a non-map entry, or "active" as the string "true" all give false.
        return services?.get(name)?.let { it as? Map<*, *> }?.get("active") == true
    }

    // Each read builds a new mapper from the current config map, and the result is not cached.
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
