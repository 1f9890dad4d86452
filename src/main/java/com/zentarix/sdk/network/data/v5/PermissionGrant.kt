package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Permission grant as parsed by Gson through the SerializedName keys. Renaming a property is
 * harmless, but changing a key breaks parsing. Each parents entry points to another grant by
 * grant_id and object_id.
 */
open class PermissionGrant(
    /**
    Permission ID
     */
    @SerializedName("id")
    val id: String,

    /**
    Type of grantee
     */
    @SerializedName("grantee_type")
    val granteeType: String,

    /**
    Id of grantee
     */
    @SerializedName("grantee_id")
    val granteeId: String,

    /**
    Name of grantee
     */
    @SerializedName("grantee_name")
    val granteeName: String,

    /**
    Object type
     */
    @SerializedName("object_type")
    val objectType: String,

    /**
    Subject (Object)  ID
     */
    @SerializedName("object_id")
    val objectId: String,

    /**
    ID of permission owner
     */
    @SerializedName("owner_id")
    val ownerId: String,

    /**
    Name of permission owner
     */
    @SerializedName("owner_name")
    val ownerName: String,

    /**
    Type of permission owner
     */
    @SerializedName("owner_type")
    val ownerType: String,

    /**
    Permission level
     */
    @SerializedName("permission")
    val permission: String,

    /**
    List of grant parents
     */
    @SerializedName("parents")
    val parents: List<PermissionGrantParent>,
)
