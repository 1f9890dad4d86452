/*
 * A GenericError reporting that a shared camera cannot be deleted, carrying grant and group names.
 */
package com.zentarix.client.model

import com.zentarix.sdk.network.data.error.GenericError

class GroupSharedCameraDeleteUnavailable(
    val grantName: String,
    val groupName: String
) : GenericError(
    httpCode = 0,
    codeName = "",
    originMessage = "shared camera deleting is unavailable")
