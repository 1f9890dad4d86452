/*
 * Wraps one grantee's name, optional id and raw JSON permission string, and answers permission
 * checks by parsing that string into camera permission types. The string is parsed lazily, so it
 * is parsed only once and only when a check first runs. ADMIN counts as holding every other right.
 * The object travels between Android components as a Parcelable.
 */
package com.zentarix.sdk.network.data.v4

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.utils.optArray

data class GranteePermissions(
    val granteeName: String?,
    val granteeId: Long?,
    private val permission: String
) : Parcelable {

    // permission holds a JSON array of permission names; unknown entries are skipped
    private val permissionsAsList by lazy {
        (JsonParser().parse(permission).optArray() ?: JsonArray())
            .mapNotNull {
                CameraPermissionTypes[(it as? JsonPrimitive)?.asJsonPrimitive?.asString]
            }
    }

    fun hasAdminPermission() = CameraPermissionTypes.ADMIN in permissionsAsList

    /**
     * With ADMIN in the list, this check and the three below return true even if their own type is
     * absent.
     */
    fun hasEventsPermission() = CameraPermissionTypes.EVENTS in permissionsAsList || hasAdminPermission()

    fun hasArchiveStreamPermission() = CameraPermissionTypes.ARCHIVE in permissionsAsList || hasAdminPermission()

    fun hasLiveStreamPermission() = CameraPermissionTypes.LIVE in permissionsAsList || hasAdminPermission()

    fun hasPtzPermission() = CameraPermissionTypes.PTZ in permissionsAsList || hasAdminPermission()

    fun isRegisteredUser() = granteeId != null

    // -1 stands for a missing grantee id in the parcel
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong().takeIf { it != -1L },
        parcel.readString()!!
    )

    /**
     * The write order (name, id, permission) must match the reads in the parcel constructor, or
     * fields would be misread. A real id of -1 comes back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(granteeName)
        parcel.writeLong(granteeId ?: -1)
        parcel.writeString(permission)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable machinery looks up the static field named CREATOR, so the companion
     * must keep this name.
     */
    companion object CREATOR : Parcelable.Creator<GranteePermissions> {
        override fun createFromParcel(parcel: Parcel): GranteePermissions {
            return GranteePermissions(parcel)
        }

        override fun newArray(size: Int): Array<GranteePermissions?> {
            return arrayOfNulls(size)
        }
    }
}
