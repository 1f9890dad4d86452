package com.zentarix.sdk.network.data.v5

import json.JsonName

/**
 * subfolderIds and cameraIds hold ids only; resolve them against a FolderList. isOwnerRoot marks
 * the folder where getPath stops climbing.
 */
public data class Folder(
    @JsonName("id")
    val id: String,
    @JsonName("name")
    val name: String,
    @JsonName("subfolders")
    val subfolderIds: List<String>,
    @JsonName("cameras")
    val cameraIds: List<String>,
    @JsonName("owner_id")
    val ownerId: String,
    @JsonName("owner_name")
    val ownerName: String,
    @JsonName("root")
    val isOwnerRoot: Boolean,
    @JsonName("permissions")
    val permissions: List<String>,
    @JsonName("explicit_grantee_count")
    val explicitGranteeCount: Int,
    @JsonName("grantee_count")
    val granteeCount: Int,
)
