/*
 * Retrofit declarations of the v4 API endpoints. Each returns a NetworkCall typed to the parsed
 * result, or Void when only success matters. The calls cover the user, the camera roster and its
 * sharing, server attachment tokens, push subscriptions, temporary alert muting, online-mode
 * imitation, alert and notification settings, and shared event clips. @Path arguments fill the
 * path templates, @Query arguments become query parameters, and @Body objects are serialized by
 * the Retrofit instance's converter. No session id is declared here; Api4RequestInterceptor adds
 * one when a request is marked as needing auth.
 */
package com.zentarix.sdk.network.service.v4

import com.zentarix.sdk.network.data.v4.AccountTariffs
import com.zentarix.sdk.network.data.v4.AttachmentToken
import com.zentarix.sdk.network.data.v4.EnableVideoPreviewForCameraRequest
import com.zentarix.sdk.network.data.v4.GranteePermissions
import com.zentarix.sdk.network.data.v4.NotificationChannels
import com.zentarix.sdk.network.data.v4.ShareCameraRequest
import com.zentarix.sdk.network.data.v4.SharedEvent
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.NetworkCall

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface Api4ServiceBase {

    @GET("/public/user")
    fun getUser(): NetworkCall<User>

    @GET("/servers/{serverId}/cameras/{cameraId}/tariffs")
    fun getAccountTariffsList(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
    ): NetworkCall<AccountTariffs>

    @GET("/public/roster/share")
    fun getCameraGranteePermissions(
        @Query("server") serverId: String,
        @Query("camera") cameraId: Int,
    ): NetworkCall<List<GranteePermissions>>

    @GET("/public/roster")
    fun getCameras(): NetworkCall<List<Server>>

    @POST("/public/roster/share")
    fun shareCamera(
        @Body granteePermissionsList: List<ShareCameraRequest>,
    ): NetworkCall<Void>

    /**
     * The invitee email goes in the query string, while the body holds the same ShareCameraRequest
     * list that shareCamera posts.
     */
    @PUT("public/user/invites")
    fun shareCameraAndInviteUser(
        @Query("email") email: String,
        @Body granteePermissionsList: List<ShareCameraRequest>,
    ): NetworkCall<Void>

    /**
     * The defaults apply only when Kotlin callers omit these arguments: attachment_timeout is 600
     * seconds and timezone is null. Retrofit leaves null query values out, so a null deviceIdType,
     * deviceId or timezone is simply not sent.
     */
    @POST("/server_attachment/tokens")
    fun createServer(
        @Query("name") name: String,
        @Query("device_id_type") deviceIdType: String?,
        @Query("device_id") deviceId: String?,
        @Query("attachment_timeout") timeoutInSeconds: Int? = 600,
        @Query("timezone") timezone: String? = null,
    ): NetworkCall<AttachmentToken>

    @POST("/public/roster/{serverId}/{cameraId}/name")
    fun renameCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("name") name: String,
    ): NetworkCall<Void>

    @PUT("/push_subscriptions?platform=android&use_fcm=true")
    fun subscribeForNotifications(
        @Query("deviceId") deviceId: String,
        @Query("appId") appId: String,
        @Query("token") token: String,
    ): NetworkCall<Void>

    @DELETE("/push_subscriptions")
    fun unsubscribeForNotifications(
        @Query("deviceId") deviceId: String,
    ): NetworkCall<Void>

    /**
     * Muting comes in server, camera and global scopes. Each PUT fixes value=true and sends the
     * duration in seconds, and the matching DELETE of the same path without the query lifts it.
     */
    @PUT("/users/me/servers/{serverId}/alerts/tmp_muted?value=true")
    fun muteAlertsTemporaryForServer(
        @Path("serverId") serverId: String,
        @Query("seconds") period: Int,
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/alerts/tmp_muted?value=true")
    fun muteAlertsTemporaryForCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("seconds") period: Int,
    ): NetworkCall<Void>

    @PUT("/alerts/tmp_muted?value=true")
    fun muteAlertsTemporaryGlobally(
        @Query("seconds") period: Int,
    ): NetworkCall<Void>

    @DELETE("/alerts/tmp_muted")
    fun removeTemporaryAlertsMuteGlobally(): NetworkCall<Void>

    @DELETE("/users/me/servers/{serverId}/alerts/tmp_muted")
    fun removeTemporaryAlertsMuteForServer(
        @Path("serverId") serverId: String,
    ): NetworkCall<Void>

    @DELETE("/users/me/servers/{serverId}/cameras/{cameraId}/alerts/tmp_muted")
    fun removeTemporaryAlertsMuteForCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
    ): NetworkCall<Void>

    /**
     * value is passed as a raw string, so the client does not restrict it. The tmp_off calls below
     * follow the mute pattern: seconds on PUT, removal on DELETE.
     */
    @PUT("/users/me/servers/{serverId}/online/mode")
    fun imitateServerOnlineMode(
        @Path("serverId") serverId: String,
        @Query("value") value: String,
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/online/tmp_off?value=true")
    fun imitateServerOfflineTemporary(
        @Path("serverId") serverId: String,
        @Query("seconds") period: Int,
    ): NetworkCall<Void>

    @DELETE("/users/me/servers/{serverId}/online/tmp_off")
    fun stopImitateServerOfflineTemporary(
        @Path("serverId") serverId: String,
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/online/mode")
    fun imitateCameraOnlineMode(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("value") value: String,
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/online/tmp_off?value=true")
    fun imitateCameraOfflineTemporary(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("seconds") period: Int,
    ): NetworkCall<Void>

    @DELETE("/users/me/servers/{serverId}/cameras/{cameraId}/online/tmp_off")
    fun stopImitateCameraOfflineTemporary(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/alerts/mode")
    fun setAlertsModeForCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("value") value: String,
    ): NetworkCall<Void>

    /**
     * The per-camera switch sends a JSON body, while enableVideoPreviewGlobally sends a Boolean
     * query parameter.
     */
    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/services/event_clips")
    fun enableVideoPreviewForCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Body value: EnableVideoPreviewForCameraRequest,
    ): NetworkCall<Void>

    @PUT("/users/me/event_clips/mode")
    fun enableVideoPreviewGlobally(
        @Query("value") value: Boolean,
    ): NetworkCall<Void>

    @PUT("/users/me/servers/{serverId}/alerts/mode")
    fun setAlertsModeForServer(
        @Path("serverId") serverId: String,
        @Query("value") value: String,
    ): NetworkCall<Void>

    @PUT("/servers/{serverId}/cameras/{cameraId}/sound/mute")
    fun muteCameraMicrophone(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("value") value: Boolean,
    ): NetworkCall<Void>

    /**
     * degrees is sent exactly as given; the client checks no range.
     */
    @POST("/public/servers/{serverId}/cameras/{cameraId}/rotation")
    fun rotateCamera(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("degrees") angle: Int,
    ): NetworkCall<Void>

    /**
     * Channels are written as one string value but read back from the same path as a parsed
     * NotificationChannels object.
     */
    @PUT("/users/me/servers/{serverId}/cameras/{cameraId}/channels")
    fun setNotificationChannels(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
        @Query("value") value: String,
    ): NetworkCall<Void>

    @GET("/users/me/servers/{serverId}/cameras/{cameraId}/channels")
    fun getNotificationChannels(
        @Path("serverId") serverId: String,
        @Path("cameraId") cameraId: Int,
    ): NetworkCall<NotificationChannels>

    /**
     * fields is typed Any, so whatever object is passed is serialized as the body with no
     * compile-time shape.
     */
    @PUT("/fields")
    fun updateUserFields(
        @Body fields: Any,
    ): NetworkCall<Void>

    /**
     * The path already fixes agree=false and accept is appended, giving for example
     * ...?agree=false&accept=true.
     */
    @POST("/users/me/special_offers/{offer}/accept?agree=false")
    fun respondSpecialOffers(
        @Path("offer") offer: String,
        @Query("accept") accept: Boolean,
    ): NetworkCall<Void>

    /**
     * Null name or description values are dropped from the query. When Api4RequestInterceptor adds
     * a session id, POST and GET on /shared_clips get session, while /shared_clips/{token} calls
     * get sessionId.
     */
    @POST("/shared_clips")
    fun shareEvent(
        @Query("event_id") eventId: String,
        @Query("name") name: String?,
        @Query("description") description: String?,
    ): NetworkCall<SharedEvent>

    @GET("/shared_clips")
    fun getSharedEvents(): NetworkCall<List<SharedEvent>>

    /**
     * token is the path segment naming one shared clip; the same value addresses it for reading
     * and for deletion.
     */
    @GET("/shared_clips/{token}")
    fun getSharedEvent(@Path("token") token: String): NetworkCall<SharedEvent>

    @DELETE("/shared_clips/{token}")
    fun unshareEvent(@Path("token") token: String): NetworkCall<Void>
}
