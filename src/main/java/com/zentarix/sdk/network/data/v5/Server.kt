/*
 * Holds one server record that Gson reads from or writes to JSON, with each property bound to its
 * wire key by @SerializedName and cameras, plugins, Wi-Fi details and online or offline dates kept
 * as nested values. Being a data class, its equality, hashing and copy all cover every constructor
 * property.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Server(
    @SerializedName("features") val features: List<String>,
    @SerializedName("ip") val ip: String,
    @SerializedName("uin") val uin: Long,
    @SerializedName("device_type") val deviceType: DeviceType,
    @SerializedName("plugins") val plugins: Map<String, String>,
    @SerializedName("owner") val owner: String,
    @SerializedName("timezone") val timezone: String,
    @SerializedName("id") val id: String,
    @SerializedName("cameras") val cameras: List<Camera>,
    @SerializedName("online") val isOnline: Boolean,
    @SerializedName("owner_name") val ownerName: String,
    @SerializedName("software_version") val softwareVersion: String,
    @SerializedName("deleted") val isDeleted: Boolean,
    @SerializedName("last_online") val lastOnline: Date,
    @SerializedName("available_updates") val availableUpdates: String?,
    @SerializedName("connected") val isConnected: Boolean,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("first_online") val firstOnline: Date,
    @SerializedName("name") val name: String,
    @SerializedName("created_at") val createdAt: Date,
    @SerializedName("wifi") val wifi: Map<String, Any>,
    @SerializedName("last_offline") val lastOffline: Date,
    @SerializedName("network_type") val networkType : String
) {

    /**
     * Recomputed on each read by comparing deviceType with DeviceType.DOORBELL. It has no backing
     * field, so Gson does not write it and equality ignores it.
     */
    val isDoorbell: Boolean
        get() = deviceType == DeviceType.DOORBELL
}
