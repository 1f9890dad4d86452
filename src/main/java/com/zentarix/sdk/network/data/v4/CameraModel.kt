/*
 * Gson-mapped camera model; raw connection-scheme objects and a nullable form factor stay private
 * and are exposed through getters that clean them up.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

data class CameraModel(
    val id: String,
    val name: String,
    @SerializedName("vendor_id")
    val vendorId: String,
    @SerializedName("popular")
    val isPopular: Boolean,
    @SerializedName("connection_schemes")
    private val connectionSchemesHolder: List<ConnectionSchemeObject>,
    @SerializedName("attachment_methods")
    val attachmentMethods: List<AttachmentMethod>,
    @SerializedName("form_factor")
    private val formFactor: CameraFormFactor?,
    @SerializedName("5ghz")
    val is5ghzWifiAvailable: Boolean
) {

    /**
     * Maps each id through ConnectionScheme.fromString and drops UNKNOWN, so ids [camera2cloud,
     * foo] yield [CAMERA_TO_CLOUD].
     */
    fun getConnectionSchemes(): List<ConnectionScheme> {
        return connectionSchemesHolder.map { ConnectionScheme.fromString(it.id) }
            .filter { it != ConnectionScheme.UNKNOWN }
    }

    /**
     * A missing form_factor becomes HOME.
     */
    fun getFormFactor(): CameraFormFactor {
        return formFactor ?: CameraFormFactor.HOME
    }
}
