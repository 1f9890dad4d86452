package com.zentarix.sdk.network.data.v5

import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

/**
 * Checks user permissions to this camera
 */
fun PermissionSystem.hasPermissions(
    vararg permissionsToCheck: CameraPermissionTypes
): Boolean = permissions.contains(CameraPermissionTypes.ADMIN.value) || permissions.containsAll(permissionsToCheck.map { it.value })

/**
 * Checks user permissions to this camera
 */
fun PermissionSystem.hasPermission(
    permissionToCheck: CameraPermissionTypes
): Boolean = permissions.contains(CameraPermissionTypes.ADMIN.value) || permissions.contains(permissionToCheck.value)
