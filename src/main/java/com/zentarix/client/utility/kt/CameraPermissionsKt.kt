@file:JvmName("CameraPermissionsKt")

package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

/**
 * This extension checks if user has all necessary permissions.
 * The ADMIN permission counts as having all of them.
 */
fun Camera.hasAllPermissions(vararg permissions: CameraPermissionTypes): Boolean {
    // A null permission list always gives false. An empty permission argument gives true whenever
    // the list is present.
    return cameraPermissions?.takeIf { permissionsList ->
        permissionsList.contains(CameraPermissionTypes.ADMIN) || permissions.all { permissionsList.contains(it) }
    } != null
}
