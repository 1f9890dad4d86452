package com.zentarix.sdk.network.service.v4.api

import com.zentarix.sdk.network.data.v4.CameraModel
import com.zentarix.sdk.network.data.v4.CameraVendor
import com.zentarix.sdk.network.networkcall.NetworkCall
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Base service describing endpoints which could use caching transport.
 *
 * All methods in the interface are provided with annotation `@Headers("Cache-Control: max-stale={}")`.
 */
interface CachingApi4ServiceBase {

    companion object {
        private const val MAX_STALE = 3600 // 1 hour in seconds
    }

    /**
     * Method to retrieve list of camera vendors with possible models.
     *
     * @param includeModels if true vendor models will be included in response
     * @param purpose purpose of the request
     */
    @GET("/camera_vendors")
    @Headers("Cache-Control: max-stale=$MAX_STALE")
    fun getCameraVendors(
        @Query("include_models") includeModels: Boolean,
        @Query("purpose") purpose: String
    ): NetworkCall<List<CameraVendor>>

    /**
     * Method to retrieve camera model details.
     *
     * @param vendorId vendor ID of the camera model
     * @param modelId model ID
     * @param purpose purpose of the request
     */
    @GET("/camera_vendors/{vendorId}/camera_models/{modelId}")
    @Headers("Cache-Control: max-stale=$MAX_STALE")
    fun getCameraModel(
        @Path("vendorId") vendorId: String,
        @Path("modelId") modelId: String,
        @Query("purpose") purpose: String
    ): NetworkCall<CameraModel>
}
