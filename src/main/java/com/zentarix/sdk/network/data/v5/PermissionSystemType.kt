/*
 * Marks objects that carry a list of user permission names.
 */
package com.zentarix.sdk.network.data.v5

/**
 * Something whose user permissions are a list of permission names, such as a camera.
 */
interface PermissionSystem {
    val permissions: List<String>
}
