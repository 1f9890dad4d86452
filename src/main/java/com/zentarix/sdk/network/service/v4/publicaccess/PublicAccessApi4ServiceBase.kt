package com.zentarix.sdk.network.service.v4.publicaccess

import com.zentarix.sdk.network.data.v4.PartnerInfo
import com.zentarix.sdk.network.data.v4.PublicCameraInfo
import com.zentarix.sdk.network.data.v4.RegisteredUser
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.ZentarixPublicAccess
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import okhttp3.RequestBody

/**
 * This interface provides API methods which can be called with public access.
 */
interface PublicAccessApi4ServiceBase {
    /**
     * Method to retrieve information about a public camera.
     *
     * @param server ID of the server
     * @param camera ID of the camera
     */
    @GET("/inner/tv/cameras/info")
    @ZentarixPublicAccess
    fun getPublicCameraInfo(
        @Query("server") server: String,
        @Query("camera") camera: Int
    ): NetworkCall<PublicCameraInfo>

    /**
     * Method to register a new user.
     *
     * @param secretParams parameters of the registration
     */
    @POST("/public/registration")
    @ZentarixPublicAccess
    fun signUpUser(@Body secretParams: RequestBody): NetworkCall<RegisteredUser>

    /**
     * Method to request a password restore.
     *
     * @param login login of the user
     */
    @POST("/public/password/request")
    @ZentarixPublicAccess
    fun restorePassword(@Query("login") login: String): NetworkCall<Void>

    /**
     * Get information about the partner
     *
     * @param partnerId ID of the partner
     */
    @GET("/inner/partners/info")
    @ZentarixPublicAccess
    fun getPartnerInfo(@Query("partnerId") partnerId: String): NetworkCall<PartnerInfo>
}
