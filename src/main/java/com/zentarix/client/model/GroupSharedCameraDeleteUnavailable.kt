package com.zentarix.client.model

import com.zentarix.sdk.network.data.error.GenericError

/**
 * Carries no HTTP status or error code; grantName and groupName describe it.
 */
class GroupSharedCameraDeleteUnavailable(
    val grantName: String,
    val groupName: String
) : GenericError(
    httpStatus = 0,
    code = "",
    message = "shared camera deleting is unavailable")
