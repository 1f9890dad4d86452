/*
 * Wraps a Retrofit interface on baseApiUrl, built once with withAuthorization through the SDK's
 * service builder. verify packs the phone number, the code and the client id into VerifyBody.
 * share packs the phone number, the camera and the permissions into ShareByPhoneRequest and
 * expects no body back. Each operation is fixed in its path's query string.
 */
package com.zentarix.sdk.network.service.v5.idam

import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.ShareByPhoneRequest
import com.zentarix.sdk.network.data.v5.otp.OtpVerifyResponse
import com.zentarix.sdk.network.data.v5.otp.VerifyBody
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.annotation.ZentarixPublicAccess
import logging.Logger
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Identity by phone number: sign-in by a one-time password, and sharing a camera with a phone
 * number. On the API v4 host.
 */
class IdamService internal constructor(
    private val authClientId: String,
    zentarixNetworkSdk: ZentarixNetworkSdk,
    private val log: Logger,
) {

    internal interface Base {
        /**
         * Marked ZentarixPublicAccess like the other token-less calls, while share is not, though
         * both sit on the same authorized interface.
         */
        @ZentarixPublicAccess
        @POST("/idam/otp?op=VERIFY")
        fun verify(@Body body: VerifyBody): NetworkCall<OtpVerifyResponse>

        @POST("/idam/permission_grants?op=SHARE")
        fun share(@Body body: ShareByPhoneRequest): NetworkCall<Void>
    }

    private val base: Base = zentarixNetworkSdk.serviceBuilder(zentarixNetworkSdk.baseApiUrl)
        .withAuthorization()
        .build(Base::class.java)

    /**
     * The answer holds a token (asAccessToken) when the password is right.
     */
    fun verify(phoneNumber: String, otp: String): NetworkCall<OtpVerifyResponse> {
        log.log("IdamService: verify otp")
        return base.verify(VerifyBody(phoneNumber, otp, authClientId))
    }

    /**
     * Unlike verify, writes no log line.
     */
    fun share(phoneNumber: String, cameraId: String, permissions: List<CameraPermissionTypes>): NetworkCall<Void> =
        base.share(ShareByPhoneRequest(phoneNumber, cameraId, permissions))
}
