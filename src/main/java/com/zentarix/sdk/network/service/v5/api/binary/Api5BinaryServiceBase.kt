/*
 * Retrofit declarations whose answers come back as raw ResponseBody bytes for the caller to read.
 * The clip and simple preview calls take absolute URLs from the caller and carry
 * AuthorizedStaticContent. The live and event previews use paths on the base URL, and a null width
 * or height is left out of the query.
 */
package com.zentarix.sdk.network.service.v5.api.binary

import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.AuthorizedStaticContent
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * API v5 calls that answer bytes (images, clips) rather than JSON. The clip and preview URLs come
 * whole from an event, and get the token as a Bearer header.
 */
internal interface Api5BinaryServiceBase {

    @AuthorizedStaticContent
    @Streaming
    @GET
    fun getVideoClip(@Url url: String, @Query("resolution") resolution: Int): NetworkCall<ResponseBody>

    @AuthorizedStaticContent
    @GET
    fun getSimplePreview(@Url url: String): NetworkCall<ResponseBody>

    /**
     * A JPEG of the camera's live picture at quality q.
     */
    @GET("/cameras/{cameraId}/live_preview")
    fun getLivePreview(@Path("cameraId") cameraId: String, @Query("q") quality: Int): NetworkCall<ResponseBody>

    /**
     * quantity frames of the event, laid out in columns; width and height are optional.
     */
    @GET("/events/{eventId}/preview")
    fun getEventPreview(
        @Path("eventId") eventId: String,
        @Query("qty") quantity: Int,
        @Query("width") width: Int?,
        @Query("height") height: Int?,
        @Query("columns") columns: Int
    ): NetworkCall<ResponseBody>
}
