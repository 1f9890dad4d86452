package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Every field may be null. Gson leaves out null fields by default, so any filter that is not set
 * is simply absent from the request.
 */
data class ExportedRecordListRequest(
    /**
     * Number of first objects in result set that will be ignored.
     * Will be used along with required parameter limit.
     */
    @SerializedName("skip") val skip: Int?,
    /**
     * Maximum number of objects that will be returned.
     */
    @SerializedName("limit") val limit: Int?,
    /**
     * Return info about records since given epoch (Unix) time (UTC0).
     */
    @SerializedName("created_since") val createdSince: Double?,
    /**
     * Return info about records until given (inclusive) epoch time (Unix) time (UTC0).
     */
    @SerializedName("created_until") val createdUntil: Double?,
    /**
     * If `null` - projection is ignored, response contains all fields.
     * Otherwise - only specific fields are present in response.
     */
    @SerializedName("projection") val projection: Map<String, Int>? = null,
)
