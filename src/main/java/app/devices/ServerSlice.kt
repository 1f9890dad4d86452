/*
 * Holds one server as Gson parses it, including its cameras as CameraSlice objects. Lateinit
 * fields throw if their JSON key was missing. Equality and hashing cover all five fields.
 */
package app.devices

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.DeviceType

class ServerSlice {

    @SerializedName("id")
    lateinit var id: String
        private set

    @SerializedName("cameras")
    lateinit var cameras: List<CameraSlice>
        private set

    @SerializedName("device_type")
    lateinit var deviceType: DeviceType
        private set

    /**
     * Private, so it is read only by equals, hashCode and toString.
     */
    @SerializedName("software_version")
    private lateinit var softwareVersion: String

    @SerializedName("available_updates")
    private var availableUpdates: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerSlice) return false

        if (id != other.id) return false
        if (cameras != other.cameras) return false
        if (deviceType != other.deviceType) return false
        if (softwareVersion != other.softwareVersion) return false
        if (availableUpdates != other.availableUpdates) return false

        return true
    }

    /**
     * Uses the same fields and order as equals, with 31 as the multiplier and 0 for a null
     * availableUpdates.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + cameras.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + softwareVersion.hashCode()
        result = 31 * result + (availableUpdates?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "ServerSlice(" +
            "id=$id, " +
            "cameras=$cameras, " +
            "deviceType=$deviceType, " +
            "softwareVersion=$softwareVersion, " +
            "availableUpdates=$availableUpdates" +
            ")"
}
