package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.ArchiveCalendarMonth
import com.zentarix.sdk.network.data.v5.ArchiveDateRangeResponse
import com.zentarix.sdk.network.data.v5.ArchiveExportRequest
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList
import com.zentarix.sdk.network.data.v5.AttachmentToken
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CameraIdRequest
import com.zentarix.sdk.network.data.v5.CameraLayout
import com.zentarix.sdk.network.data.v5.CameraListRequest
import com.zentarix.sdk.network.data.v5.ConnectServerToWifiRequest
import com.zentarix.sdk.network.data.v5.CreateCameraLayoutRequest
import com.zentarix.sdk.network.data.v5.CreateServerRequest
import com.zentarix.sdk.network.data.v5.DeviceModel
import com.zentarix.sdk.network.data.v5.Event
import com.zentarix.sdk.network.data.v5.EventTypeModel
import com.zentarix.sdk.network.data.v5.EventTypesRequest
import com.zentarix.sdk.network.data.v5.EventsFilter
import com.zentarix.sdk.network.data.v5.ExportedRecord
import com.zentarix.sdk.network.data.v5.ExportedRecordListRequest
import com.zentarix.sdk.network.data.v5.FindServersRequest
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.data.v5.GetArchiveCalendarRequest
import com.zentarix.sdk.network.data.v5.GetArchiveCalendarRequestDateRange
import com.zentarix.sdk.network.data.v5.GetCameraLayoutsRequest
import com.zentarix.sdk.network.data.v5.GetCameraPermissionsRequest
import com.zentarix.sdk.network.data.v5.GetUserIdByLoginRequest
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.IrLedPluginRequest
import com.zentarix.sdk.network.data.v5.Led
import com.zentarix.sdk.network.data.v5.LedPluginRequest
import com.zentarix.sdk.network.data.v5.LivePreviewChannel
import com.zentarix.sdk.network.data.v5.MicrophoneSensitivityPluginRequest
import com.zentarix.sdk.network.data.v5.MotionDetector
import com.zentarix.sdk.network.data.v5.MotionDetectorPluginRequest
import com.zentarix.sdk.network.data.v5.PermissionGrant
import com.zentarix.sdk.network.data.v5.PluginDisableRequest
import com.zentarix.sdk.network.data.v5.PluginUpdateRequest
import com.zentarix.sdk.network.data.v5.Projection
import com.zentarix.sdk.network.data.v5.PushSubscription
import com.zentarix.sdk.network.data.v5.PushSubscriptionRequest
import com.zentarix.sdk.network.data.v5.PushToTalkRequest
import com.zentarix.sdk.network.data.v5.RecognizeDeviceModelRequest
import com.zentarix.sdk.network.data.v5.Server
import com.zentarix.sdk.network.data.v5.SoundDetector
import com.zentarix.sdk.network.data.v5.SoundDetectorPluginRequest
import com.zentarix.sdk.network.data.v5.StreamingFormat
import com.zentarix.sdk.network.data.v5.TimeInterval
import com.zentarix.sdk.network.data.v5.UpdateCameraConfigRequest
import com.zentarix.sdk.network.data.v5.UpdateCameraConfigResponse
import com.zentarix.sdk.network.data.v5.UpdateCameraLayoutRequest
import com.zentarix.sdk.network.data.v5.UpdateServerSoftwareRequest
import com.zentarix.sdk.network.data.v5.UserFeedback
import com.zentarix.sdk.network.data.v5.VideoUrl
import com.zentarix.sdk.network.data.v5.WifiAccessPointList
import com.zentarix.sdk.network.data.v5.auth.AccessTokenScope
import com.zentarix.sdk.network.data.v5.auth.CreateTwoFaMethodRequest
import com.zentarix.sdk.network.data.v5.facedetection.CreateFaceEventsSubscriptionRequest
import com.zentarix.sdk.network.data.v5.facedetection.FaceEventList
import com.zentarix.sdk.network.data.v5.facedetection.FaceEventsSubscription
import com.zentarix.sdk.network.data.v5.facedetection.FaceGallery
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceEventsRequest
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceEventsSubscriptionRequest
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceGalleriesRequest
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsList
import com.zentarix.sdk.network.data.v5.user.DeleteUserRequest
import com.zentarix.sdk.network.data.v5.user.User
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.ZentarixPublicAccess
import com.zentarix.sdk.network.service.annotation.ZentarixSignedRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import okhttp3.ResponseBody

/**
 * A base definition of zentaRix v5 API.
 */
@Suppress("TooManyFunctions")
internal interface Api5ServiceBase {

    /**
     * Retrieves particular camera
     */
    @POST("/cameras/{cameraId}?op=GET")
    fun getCamera(@Path("cameraId") cameraId: String): NetworkCall<Camera>

    /**
     * Retrieves camera with field projection (means that only the root level
     * fields from projection will be in result of the method)
     */
    @POST("/cameras/{cameraId}?op=GET")
    fun getCameraWithProjection(
        @Path("cameraId") cameraId: String,
        @Body projection: Projection
    ): NetworkCall<String>

    /**
     * Retrieves all available cameras
     */
    @POST("/cameras?op=FIND")
    fun getCameras(
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): NetworkCall<List<Camera>>

    /**
     * Retrieves all available cameras with field projection (means that only the root level
     * fields from projection will be in result of the method)
     */
    @POST("/cameras?op=FIND")
    fun getCamerasWithProjection(@Body cameraListRequest: CameraListRequest): NetworkCall<String>

    /**
     * Share access to  camera.
     */
    @POST("/cameras/{cameraId}?op=SHARE")
    fun shareCamera(
        @Path("cameraId") cameraId: String,
        // TODO add separate enum field
        @Query("grantee_type") granteeType: String,
        @Query("grantee_id") granteeId: String,
        // TODO add separate enum field
        @Query("permission") permission: String
    ): NetworkCall<PermissionGrant>

    /**
     * Configure camera server, use only properties without sub-properties
     */
    @POST("/cameras/{cameraId}/{property}?op=CONFIGURE")
    fun configureCameraProperty(
        @Path("cameraId") cameraId: String,
        @Path("property") property: String,
        @Body patch: Map<String, @JvmSuppressWildcards Any>
    ): NetworkCall<Void>

    /**
     * Configure camera, with camera fields to update
     */
    @POST("/cameras/{cameraId}/{field}?op=CONFIGURE")
    fun configureCameraField(
        @Path("cameraId") cameraId: String,
        @Path("field") fieldToConfigure: String,
        @Body newConfiguration: Any
    ): NetworkCall<Void>

    /**
     * Updates camera properties
     */
    @POST("/cameras/{cameraId}/{property}?op=SET")
    fun updateCameraProperty(
        @Path("cameraId") cameraId: String,
        @Path("property") property: String,
        @Body patch: Map<String, @JvmSuppressWildcards Any>
    ): NetworkCall<Void>

    /**
     * Updates camera properties
     */
    @POST("/cameras/{cameraId}/config?op=UPDATE")
    fun updateCameraConfig(
        @Path("cameraId") cameraId: String,
        @Body patch: UpdateCameraConfigRequest
    ): NetworkCall<UpdateCameraConfigResponse>

    /**
     * Recognize camera's model by mac
     */
    @POST("/device_models?op=RECOGNIZE")
    fun recognizeDeviceModel(@Body request: RecognizeDeviceModelRequest): NetworkCall<DeviceModel>

    /**
     * Retrieves current camera permissions for current user
     */
    @POST("/permission_grants?op=FIND")
    fun getCameraPermissions(
        @Body params: GetCameraPermissionsRequest,
        @Query("grantee_id") granteeId: String
    ): NetworkCall<List<PermissionGrant>>

    /**
     * Retrieves particular permission for the specified permission id
     */
    @POST("/permission_grants/{permissionId}?op=GET")
    fun getPermission(@Path("permissionId") permissionId: String): NetworkCall<PermissionGrant>

    /**
     * Deletes permissions by id
     */
    @POST("/permission_grants/{permissionId}?op=DELETE")
    fun deletePermission(@Path("permissionId") permissionId: String): NetworkCall<Void>

    /**
     * Get object status, SN and model
     *
     * @param serverId server id
     * @param projection result projection
     * @return JSON string with the projected server fields
     */
    @POST("/servers/{serverId}?op=GET")
    fun getServerWithProjection(
        @Path("serverId") serverId: String,
        @Body projection: Projection
    ): NetworkCall<String>

    /**
     * Retrieves particular server
     */
    @POST("/servers/{serverId}?op=GET")
    fun getServer(
        @Path("serverId") serverId: String
    ): NetworkCall<Server>

    /**
     * Retrieves all available servers
     */
    @POST("/servers?op=FIND")
    fun getServerList(@Body body: FindServersRequest): NetworkCall<List<Server>>

    /**
     * Retrieves all available servers with field projection
     * (means that only the root level fields from projection will be in result of the method)
     */
    @POST("/servers?op=FIND")
    fun getServerListWithProjection(@Body body: FindServersRequest): NetworkCall<String>

    /**
     * Deletes particular server
     */
    @POST("/servers/{serverId}?op=DELETE")
    fun deleteServer(@Path("serverId") serverId: String): NetworkCall<Void>

    /**
     * Update software version in cloud for specified device
     */

    @POST("/servers/{serverId}/software_version?op=UPDATE")
    fun updateServerSoftware(
        @Path("serverId") serverId: String,
        @Body body: UpdateServerSoftwareRequest
    ): NetworkCall<String>

    /**
     * Creates attachment token for specified device
     *
     * @param request request options for creation attachment token
     * @return [AttachmentToken]
     */
    @POST("/servers?op=CREATE")
    fun createServer(@Body request: CreateServerRequest): NetworkCall<AttachmentToken>

    /**
     * Get attachment token data
     *
     * @param attachmentTokenId attachment token id
     */
    @POST("/attachment_tokens/{attachmentTokenId}?op=GET")
    fun getAttachmentToken(
        @Path("attachmentTokenId") attachmentTokenId: String
    ): NetworkCall<AttachmentToken>

    /**
     * Deletes attachment token for specified device
     *
     * @param attachmentTokenId attachment token id
     */
    @POST("/attachment_tokens/{attachmentTokenId}?op=DELETE")
    fun deleteAttachmentToken(
        @Path("attachmentTokenId") attachmentTokenId: String,
        @Query("fail_if_finished") failIfFinished: Boolean
    ): NetworkCall<Void>

    /**
     * Get list of events for specified cameras
     *
     * @param eventsFilter request filtering option for field and camera
     */
    @SuppressWarnings("MaxLineLength")
    @POST("/events?op=FIND")
    fun getEvents(
        @Body eventsFilter: EventsFilter
    ): NetworkCall<List<Event>>

    /**
     * Get list of event types for specified user
     *
     * @param request request filtering option for user and camera
     */
    @POST("/events?op=GET_TYPES")
    fun getEventTypes(
        @Body request: EventTypesRequest
    ): NetworkCall<List<EventTypeModel>>

    /**
     * Enumerate Wifi networks, available for specified server
     */
    @POST("/servers/{serverId}/wifi?op=SCAN")
    fun getServerWifiNetworks(@Path("serverId") serverId: String): NetworkCall<WifiAccessPointList>

    /**
     * Connect specified device to specified Wi-Fi network
     */
    @POST("/servers/{serverId}/wifi?op=CONNECT")
    fun connectServerToWifi(
        @Path("serverId") serverId: String,
        @Body connectServerToWifiRequest: ConnectServerToWifiRequest
    ): NetworkCall<Void>

    /**
     * Update plugin values
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun updatePluginValues(@Path("cameraId") cameraId: String, @Body body: PluginUpdateRequest): NetworkCall<Void>

    /**
     * Get single plugin LED value
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getLedPlugin(@Path("cameraId") cameraId: String, @Body body: LedPluginRequest = LedPluginRequest): NetworkCall<Led>

    /**
     * Get single plugin IrLed value
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getIrLedPlugin(@Path("cameraId") cameraId: String, @Body body: IrLedPluginRequest = IrLedPluginRequest): NetworkCall<IrLed>

    /**
     * Get single plugin MotionDetector value
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getMotionDetectorPlugin(
        @Path("cameraId") cameraId: String,
        @Body body: MotionDetectorPluginRequest = MotionDetectorPluginRequest
    ): NetworkCall<MotionDetector>

    /**
     * Get single plugin MicrophoneSensitivity value
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getMicrophoneSensitivityPlugin(
        @Path("cameraId") cameraId: String,
        @Body body: MicrophoneSensitivityPluginRequest = MicrophoneSensitivityPluginRequest
    ): NetworkCall<Int>

    /**
     * Get single plugin SoundDetector value
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun getSoundDetectorPlugin(
        @Path("cameraId") cameraId: String,
        @Body body: SoundDetectorPluginRequest = SoundDetectorPluginRequest
    ): NetworkCall<SoundDetector>

    /**
     * Disable plugin
     */
    @POST("/cameras/{cameraId}/plugins?op=INVOKE")
    fun disablePlugin(@Path("cameraId") cameraId: String, @Body body: PluginDisableRequest): NetworkCall<Void>

    /**
     * Deletes camera
     */
    @POST("/cameras/{cameraId}?op=DELETE")
    fun deleteCamera(@Path("cameraId") cameraId: String): NetworkCall<Void>

    /**
     * Get feeds info with list of channels, corresponding formats and urls
     *
     * @param cameraId camera file id
     * @param imageQuality image quality level
     * @param videoCodecs supported video codecs
     * @param audioCodecs supported audio codecs
     * @param format supported streaming format
     */
    @ZentarixSignedRequest
    @GET("/cameras/{cameraId}/live_stream?expect=body")
    fun getLiveStreamUrl(
        @Path("cameraId") cameraId: String,
        @Query("q") imageQuality: ImageQuality,
        @Query("video_codecs") videoCodecs: String?,
        @Query("audio_codecs") audioCodecs: String?,
        @Query("format") format: StreamingFormat?
    ): NetworkCall<VideoUrl>

    /**
     * Stream live previews via HTTP
     *
     * @param cameraId camera file id
     * @param framesRate frames rate
     * @param imageQuality image quality level
     */
    @POST("/cameras/{cameraId}/live_preview?op=STREAM")
    fun streamLivePreview(
        @Path("cameraId") cameraId: String,
        @Query("fps") framesRate: Float,
        @Query("q") imageQuality: Int
    ): NetworkCall<LivePreviewChannel>

    /**
     * Initiate voice message sending to camera
     */
    @POST("/cameras/{cameraId}/voice_message?op=START")
    fun startVoiceMessage(
        @Path("cameraId") cameraId: String,
        @Body request: PushToTalkRequest
    ): NetworkCall<LivePreviewChannel>

    /**
     * Stream archive video via HTTP
     *
     * @param cameraId camera file id
     * @param startTime stream start time
     * @param endTime stream end time, may be null
     * @param speed playback speed
     * @param imageQuality image quality level
     * @param videoCodecs supported video codecs
     * @param audioCodecs supported audio codecs
     */
    @ZentarixSignedRequest
    @GET("/cameras/{cameraId}/archive_stream")
    fun getArchiveStream(
        @Path("cameraId") cameraId: String,
        @Query("start_time") startTime: Long,
        @Query("end_time") endTime: Long?,
        @Query("speed") speed: Int,
        @Query("q") imageQuality: Int,
        @Query("video_codecs") videoCodecs: String?,
        @Query("audio_codecs") audioCodecs: String?
    ): NetworkCall<ResponseBody>

    /**
     * Get archive records for specified interval of time
     *
     * @param cameraId id of the camera to get records from
     * @param timeInterval time interval requesting for
     */
    @POST("/cameras/{cameraId}/archive_timeline?op=GET")
    fun getArchiveRecords(
        @Path("cameraId") cameraId: String,
        @Body timeInterval: TimeInterval
    ): NetworkCall<ArchiveRecordsList>

    /**
     * Get archive records calendar for particular month
     *
     * @param cameraId camera file id
     * @param getArchiveCalendarRequest request
     */
    @POST("/cameras/{cameraId}/archive_calendar?op=GET")
    fun getArchiveCalendar(
        @Path("cameraId") cameraId: String,
        @Body getArchiveCalendarRequest: GetArchiveCalendarRequest
    ): NetworkCall<ArchiveCalendarMonth>

    /**
     * Get archive records calendar for a date range
     *
     * @param cameraId camera file id
     * @param request request
     */
    @POST("/cameras/{cameraId}/archive_calendar?op=GET")
    fun getArchiveCalendarForDateRange(
        @Path("cameraId") cameraId: String,
        @Body request: GetArchiveCalendarRequestDateRange
    ): NetworkCall<ArchiveDateRangeResponse>

    /**
     * Initiates creation of an archive record with provided exportSettings.
     */
    @POST("/cameras/{cameraId}/archive?op=EXPORT")
    fun exportArchive(
        @Path("cameraId") cameraId: String,
        @Body request: ArchiveExportRequest
    ): NetworkCall<ExportedRecord>

    /**
     * Sends request to delete particular exported record
     */
    @POST(" /exported_records/{exportRecordId}?op=DELETE")
    fun deleteExportedRecord(@Path("exportRecordId") exportRecordId: String): NetworkCall<Void>

    /**
     * Retrieves particular exported record
     */
    @POST("/exported_records/{exportRecordId}?op=GET")
    fun getArchiveExportRecord(@Path("exportRecordId") exportRecordId: String): NetworkCall<ExportedRecord>

    /**
     * Gets a list of all available exported records
     */
    @POST("/exported_records?op=FIND")
    fun getExportedRecordsList(@Body request: ExportedRecordListRequest): NetworkCall<List<ExportedRecord>>

    /**
     * Get full access token info.
     *
     * @param accessTokenId id of access token for which we want to get full scope
     */
    @POST("/access_tokens/{accessTokenId}?op=GET")
    fun getAccessToken(@Path("accessTokenId") accessTokenId: String): NetworkCall<AccessTokenScope>

    /**
     * Revokes the access token.
     *
     * @param accessTokenId target access token id
     */
    @ZentarixPublicAccess
    @POST("/access_tokens/{accessTokenId}?op=REVOKE")
    fun revokeAccessToken(@Path("accessTokenId") accessTokenId: String): NetworkCall<Void>

    /**
     * Is used during the two-factor authentication process to send an authentication code.
     *
     * @param request [CreateTwoFaMethodRequest]
     */
    @POST("/two_factor_methods?op=CREATE")
    fun createAuthCode(@Body request: CreateTwoFaMethodRequest): NetworkCall<Void>

    /**
     * Retrieves particular user.
     *
     * @param uid target user identifier
     */
    @POST("/users/{uid}?op=GET")
    fun getUser(@Path("uid") uid: Long): NetworkCall<User>

    /**
     * Deletes the user's account.
     *
     * @param uid target user identifier
     * @param request the password of the account
     */
    @POST("/users/{uid}?op=DELETE")
    fun deleteUser(@Path("uid") uid: Long, @Body request: DeleteUserRequest): NetworkCall<Void>

    /**
     * Requests user id by login.
     *
     * @param body [GetUserIdByLoginRequest].
     * @return [User] user's id.
     */
    @POST("/users?op=GET_ID")
    fun getUser(@Body body: GetUserIdByLoginRequest): NetworkCall<User>

    /**
     * Retrieves user data object with projection.
     *
     * @param uid target user identifier
     * @param projection the projection to apply to the result
     * @return an object with the user data in JSON string representation
     */
    @POST("/users/{uid}?op=GET")
    fun getUserWithProjection(
        @Path("uid") uid: Long,
        @Body projection: Projection
    ): NetworkCall<String>

    /**
     * Retrieve push notification subscription data
     *
     * @param request contains subscription data
     */
    @POST("/push_subscriptions?op=CREATE")
    fun subscribeToPushNotifications(@Body request: PushSubscriptionRequest): NetworkCall<PushSubscription>

    /**
     * Unsubscribes from push notifications.
     *
     * @param subscriptionId push subscription id
     */
    @POST("/push_subscriptions/{subscriptionId}?op=DELETE")
    fun unsubscribeFromPushNotifications(@Path("subscriptionId") subscriptionId: String): NetworkCall<Void>

    /**
     * The method creates a test push notification.
     * Ask the server to send a one-time push notifications.
     *
     * @param body push notification type
     */
    @POST("/cameras/{cameraId}/notifications?op=TEST")
    fun sendTestPushNotification(
        @Path("cameraId") cameraId: String,
        @Body body: Map<String, String>
    ): NetworkCall<Void>

    /**
     * The method sets push notifications options to notification settings.
     *
     * @param request contains camera notification settings
     */
    @POST("/notification_settings?op=UPSERT")
    fun setNotificationSettings(@Body request: NotificationSettings): NetworkCall<Unit>

    /**
     * The method retrieves camera push notifications settings.
     *
     * @param request information about camera
     */
    @POST("/notification_settings?op=FIND_ONE")
    fun getNotificationSettings(@Body request: CameraIdRequest): NetworkCall<NotificationSettings>

    /**
     * The method retrieves push notifications settings for user's cameras.
     *
     */
    @POST("/notification_settings?op=FIND")
    fun getNotificationSettings(): NetworkCall<NotificationSettingsList>

    /**
     * The method makes a temporary channel for retrieving faces streaming data.
     *
     * @param request create face events subscription option
     */
    @POST("/face_event_subscriptions?op=CREATE")
    fun createFaceEventsSubscription(@Body request: CreateFaceEventsSubscriptionRequest): NetworkCall<Void>

    /**
     * Finds face event subscriptions.
     *
     * @param request [FindFaceEventsSubscriptionRequest]
     */
    @POST("/face_event_subscriptions?op=FIND")
    fun findFaceEventsSubscription(@Body request: FindFaceEventsSubscriptionRequest): NetworkCall<List<FaceEventsSubscription>>

    /**
     * Get a list of face event groups, on the specified cameras, in the specified time range
     *
     * @param request get face event request
     */
    @POST("/face_events?op=FIND")
    fun getFaceEvents(@Body request: FindFaceEventsRequest): NetworkCall<FaceEventList>

    /**
     * Find face galleries on the specified cameras
     *
     * @param request find face galleries request
     */
    @POST("/face_galleries?op=FIND")
    fun getFaceGalleries(@Body request: FindFaceGalleriesRequest): NetworkCall<List<FaceGallery>>

    /**
     * Monitoring and support requests.
     *
     * @param feedback request how to send feedback
     */
    @POST("/user_feedbacks?op=SEND")
    fun sendFeedback(@Body feedback: UserFeedback): NetworkCall<Unit>

    /**
     * Retrieves camera layouts with pagination
     */
    @POST("/layouts?op=FIND")
    fun getCameraLayouts(@Body request: GetCameraLayoutsRequest): NetworkCall<List<CameraLayout>>

    /**
     * The method creates camera layout
     */
    @POST("/layouts?op=CREATE")
    fun createCameraLayout(@Body request: CreateCameraLayoutRequest): NetworkCall<CameraLayout>

    /**
     * Deletes camera layout
     */
    @POST("/layouts/{layoutId}?op=DELETE")
    fun deleteCameraLayout(@Path("layoutId") layoutId: String): NetworkCall<Void>

    /**
     * The method updates camera layout
     */
    @POST("/layouts/{layoutId}?op=UPDATE")
    fun updateCameraLayout(
        @Path("layoutId") layoutId: String,
        @Body request: UpdateCameraLayoutRequest
    ): NetworkCall<Void>

    /**
     * Starts a batch of requests; its results are polled by the returned id
     */
    @POST("/batch?op=CREATE")
    fun createBatchRequest(@Body requests: List<com.zentarix.sdk.network.data.v5.BatchRequestItem>): NetworkCall<com.zentarix.sdk.network.data.v5.BatchRequestResponse>

    /**
     * Polls a batch of requests started by createBatchRequest
     */
    @POST("/batch/{batchId}?op=GET")
    fun pollBatchRequest(@Path("batchId") batchId: String): NetworkCall<com.zentarix.sdk.network.data.v5.PollBatchResponse>

    /**
     * Get folders
     */
    @POST("/folders?op=FIND")
    fun getFolders(): NetworkCall<List<Folder>>

    /**
     * Get folder
     *
     * @param folderId folder id
     */
    @POST("/folders/{folderId}?op=GET")
    fun getFolder(@Path("folderId") folderId: String): NetworkCall<Folder>

    /**
     * Delete a folder child
     *
     * @param folderId id of folder to delete a child from
     * @param childType child type
     * @param childId child id
     */
    @POST("/folders/{folderId}/children?op=DELETE")
    fun deleteChildFromFolder(
        @Path("folderId") folderId: String,
        @Query("child_type") childType: String,
        @Query("child_id") childId: String
    ): NetworkCall<Void>
}
