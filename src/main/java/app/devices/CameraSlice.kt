/*
 * Holds the fields of one camera as Gson fills them from JSON, with public getters and private
 * setters. Non-null fields are lateinit, so reading one that the JSON did not supply throws. That
 * includes equals, hashCode and toString, which read every field. Nullable fields stay null, and
 * primitives keep their defaults, when their key is absent.
 */
package app.devices

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.CameraCloudArchiveModeOptions
import com.zentarix.sdk.network.data.v5.Featureful
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig

/**
 * Every field is named explicitly with SerializedName, so renaming a property does not change the
 * JSON key it binds to.
 */
class CameraSlice : Featureful {
    @SerializedName("id")
    lateinit var id: String
        private set

    @SerializedName("name")
    lateinit var name: String
        private set

    @SerializedName("owner")
    lateinit var owner: String
        private set

    @SerializedName("mode")
    lateinit var mode: String
        private set

    /**
     * Implements the features member required by Featureful.
     */
    @SerializedName("features")
    override lateinit var features: List<String>
        private set

    /**
     * Values have no declared type, so Gson chooses their runtime types.
     */
    @SerializedName("services")
    var services: Map<String, Any>? = null
        private set

    /**
     * Stays 0 when the JSON has no "rotation" key.
     */
    @SerializedName("rotation")
    var rotation = 0
        private set

    @SerializedName("online")
    var online = false
        private set

    @SerializedName("upside_down")
    var upsideDown = false
        private set

    /**
     * Maps string keys to CameraConfig entries; stays null when "config" is absent.
     */
    @SerializedName("config")
    var config: Map<String, CameraConfig>? = null
        private set

    @SerializedName("server")
    lateinit var serverId: String
        private set

    @SerializedName("device_model")
    var deviceModel: String? = null
        private set

    @SerializedName("sound_enabled")
    var soundEnabled = false
        private set

    /**
     * Stays null unless the response includes "recording_schedule".
     */
    @SerializedName("recording_schedule")
    var recordingSchedule: RecordingSchedule? = null
        private set

    @SerializedName("cloud_archive_mode")
    lateinit var cloudArchiveMode: CameraCloudArchiveModeOptions
        private set

    @SerializedName("permissions")
    lateinit var permissions: List<String>
        private set

    /**
     * Two slices are equal only if all sixteen fields match; lists compare by element order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraSlice) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (owner != other.owner) return false
        if (mode != other.mode) return false
        // List equality is element-by-element in order, so the same features in another order are
        // unequal.
        if (features != other.features) return false
        if (services != other.services) return false
        if (rotation != other.rotation) return false
        if (online != other.online) return false
        if (upsideDown != other.upsideDown) return false
        if (config != other.config) return false
        if (serverId != other.serverId) return false
        if (deviceModel != other.deviceModel) return false
        if (soundEnabled != other.soundEnabled) return false
        if (recordingSchedule != other.recordingSchedule) return false
        if (cloudArchiveMode != other.cloudArchiveMode) return false
        if (permissions != other.permissions) return false

        return true
    }

    /**
     * Mixes the same fields as equals, in the same order, multiplying the running value by 31 at
     * each step, so equal slices hash equally.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + owner.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + features.hashCode()
        result = 31 * result + (services?.hashCode() ?: 0)
        // Rotation is added as a raw Int; for example, 90 contributes 90 at this step.
        result = 31 * result + rotation
        // Booleans contribute 1 or 0, and null fields contribute 0.
        result = 31 * result + (if (online) 1 else 0)
        result = 31 * result + (if (upsideDown) 1 else 0)
        result = 31 * result + (config?.hashCode() ?: 0)
        result = 31 * result + serverId.hashCode()
        result = 31 * result + (deviceModel?.hashCode() ?: 0)
        result = 31 * result + (if (soundEnabled) 1 else 0)
        result = 31 * result + (recordingSchedule?.hashCode() ?: 0)
        result = 31 * result + cloudArchiveMode.hashCode()
        result = 31 * result + permissions.hashCode()
        return result
    }

    /**
     * Some labels differ from the property names: isOnline, isUpsideDown, rawConfigMap and
     * isSoundEnabled.
     */
    override fun toString() = "CameraSlice(" +
            "id=$id, " +
            "name=$name, " +
            "owner=$owner, " +
            "mode=$mode, " +
            "features=$features, " +
            "services=$services, " +
            "rotation=$rotation, " +
            "isOnline=$online, " +
            "isUpsideDown=$upsideDown, " +
            "rawConfigMap=$config, " +
            "serverId=$serverId, " +
            "deviceModel=$deviceModel, " +
            "isSoundEnabled=$soundEnabled, " +
            "recordingSchedule=$recordingSchedule, " +
            "cloudArchiveMode=$cloudArchiveMode, " +
            "permissions=$permissions" +
            ")"
}
