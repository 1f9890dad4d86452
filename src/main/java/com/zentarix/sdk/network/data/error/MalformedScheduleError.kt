package com.zentarix.sdk.network.data.error

/**
 * MALFORMED_SCHEDULE.
 */
class MalformedScheduleError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
