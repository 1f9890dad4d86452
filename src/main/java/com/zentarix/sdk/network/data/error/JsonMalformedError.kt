package com.zentarix.sdk.network.data.error

/**
 * The error body was not JSON; the body itself is kept as the message.
 */
class JsonMalformedError(
    httpCode: Int,
    body: String
) : GenericError(httpCode, "JSON_MALFORMED", body)
