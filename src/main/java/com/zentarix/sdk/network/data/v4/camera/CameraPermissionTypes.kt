/*
 * Permission names a shared camera can carry, with a lookup from wire name to constant that Camera
 * uses for its typed permission list.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * What a user may do with a camera shared with him; ADMIN implies every other permission.
 */
enum class CameraPermissionTypes(val value: String) {
    @SerializedName("admin")
    ADMIN("admin"),

    @SerializedName("live")
    LIVE("live"),

    @SerializedName("archive")
    ARCHIVE("archive"),

    @SerializedName("events")
    EVENTS("events"),

    @SerializedName("ptz")
    PTZ("ptz");

    override fun toString(): String = value

    companion object {
        /**
         * Built once from values() and keyed by wire name, e.g. "live" to LIVE; the names are
         * distinct, so no entry is overwritten.
         */
        private val map = values().associateBy { it.value }

        /**
         * Null for a null or unknown name.
         */
        @JvmStatic
        operator fun get(value: String?): CameraPermissionTypes? = map[value]
    }
}
