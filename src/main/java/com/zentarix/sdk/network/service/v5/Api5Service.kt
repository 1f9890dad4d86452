package com.zentarix.sdk.network.service.v5

import timeutils.TimeConverter
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.user.DeleteUserRequest
import com.zentarix.sdk.network.data.v5.ArchiveDateRangeResponse
import com.zentarix.sdk.network.data.v5.ArchiveExportRequest
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList
import com.zentarix.sdk.network.data.v5.CameraIdRequest
import com.zentarix.sdk.network.data.v5.CameraLayout
import com.zentarix.sdk.network.data.v5.CameraLayoutItem
import com.zentarix.sdk.network.data.v5.CameraListRequest
import com.zentarix.sdk.network.data.v5.CloudArchiveMode
import com.zentarix.sdk.network.data.v5.ConnectServerToWifiRequest
import com.zentarix.sdk.network.data.v5.CreateCameraLayoutRequest
import com.zentarix.sdk.network.data.v5.CreateServerRequest
import com.zentarix.sdk.network.data.v5.EventTypesRequest
import com.zentarix.sdk.network.data.v5.EventsFilter
import com.zentarix.sdk.network.data.v5.ExportedRecord
import com.zentarix.sdk.network.data.v5.ExportedRecordListRequest
import com.zentarix.sdk.network.data.v5.FindServersRequest
import com.zentarix.sdk.network.data.v5.GetArchiveCalendarRequest
import com.zentarix.sdk.network.data.v5.GetArchiveCalendarRequestDateRange
import com.zentarix.sdk.network.data.v5.GetCameraLayoutsRequest
import com.zentarix.sdk.network.data.v5.GetCameraPermissionsRequest
import com.zentarix.sdk.network.data.v5.GetUserIdByLoginRequest
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.IrLedUpdateRequest
import com.zentarix.sdk.network.data.v5.Led
import com.zentarix.sdk.network.data.v5.LedPluginUpdateRequest
import com.zentarix.sdk.network.data.v5.MicrophoneSensitivityUpdateRequest
import com.zentarix.sdk.network.data.v5.MotionDetector
import com.zentarix.sdk.network.data.v5.MotionDetectorPluginDisableRequest
import com.zentarix.sdk.network.data.v5.MotionDetectorPluginRequest
import com.zentarix.sdk.network.data.v5.MotionDetectorUpdateRequest
import com.zentarix.sdk.network.data.v5.Projection
import com.zentarix.sdk.network.data.v5.PushSubscriptionRequest
import com.zentarix.sdk.network.data.v5.PushToTalkMode
import com.zentarix.sdk.network.data.v5.PushToTalkRequest
import com.zentarix.sdk.network.data.v5.RecognizeDeviceModelRequest
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.SoundDetector
import com.zentarix.sdk.network.data.v5.SoundDetectorPluginDisableRequest
import com.zentarix.sdk.network.data.v5.SoundDetectorUpdateRequest
import com.zentarix.sdk.network.data.v5.StreamingFormat
import com.zentarix.sdk.network.data.v5.TimeInterval
import com.zentarix.sdk.network.data.v5.UpdateCameraConfigRequest
import com.zentarix.sdk.network.data.v5.UpdateCameraConfigResponse
import com.zentarix.sdk.network.data.v5.UpdateCameraLayoutRequest
import com.zentarix.sdk.network.data.v5.UpdateServerSoftwareRequest
import com.zentarix.sdk.network.data.v5.UserFeedback
import com.zentarix.sdk.network.data.v5.VideoUrl
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.CreateTwoFaMethodRequest
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.facedetection.CreateFaceEventsSubscriptionRequest
import com.zentarix.sdk.network.data.v5.facedetection.FaceEventList
import com.zentarix.sdk.network.data.v5.facedetection.FaceEventsSubscription
import com.zentarix.sdk.network.data.v5.facedetection.FaceGallery
import com.zentarix.sdk.network.data.v5.facedetection.FaceGalleryType
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceEventsRequest
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceEventsSubscriptionRequest
import com.zentarix.sdk.network.data.v5.facedetection.FindFaceGalleriesRequest
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.api.Api5AuthorizationInterceptor
import com.zentarix.sdk.network.service.v5.api.Api5ServiceBase
import com.zentarix.sdk.network.service.v5.api.binary.Api5BinaryServiceBase
import com.zentarix.sdk.network.utils.getDeclaredFieldNamesWithRegardToSerializedName
import logging.Logger
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The constructor is internal, so only code in this module creates instances. `ownerId` and
 * `accessTokenId` are copied once from the token passed here, while the request interceptors read
 * the SDK token through `accessTokenProvider`.
 */
class Api5Service internal constructor(private val zentarixNetworkSdk: ZentarixNetworkSdk, accessToken: AccessToken, private val log: Logger) {

    /**
     * Snapshot of the owner id used as the default user in `getUser`, `getRawUser`, `deleteUser`,
     * `getServers`, `createServer`, `getCameraPermissions` and the face-subscription calls. It
     * does not follow later changes to `zentarixNetworkSdk.accessToken`.
     */
    private val ownerId = accessToken.ownerId
    /**
     * Default token id for `revokeAccessToken` and `getAccessToken`, fixed at construction.
     */
    private val accessTokenId = accessToken.id

    /**
     * Reads `zentarixNetworkSdk.accessToken` each time it is invoked, so a refreshed token reaches
     * both interceptors without rebuilding either Retrofit instance.
     */
    private val accessTokenProvider: () -> AccessToken? = { zentarixNetworkSdk.accessToken }

    /**
     * Kept as a field, not built inline, because `getArchiveStreamUrl` calls `adapt` on this same
     * instance. The binary client below creates its own interceptor with the same provider.
     */
    private val baseInterceptor = Api5AuthorizationInterceptor(zentarixNetworkSdk.isRequestSigningEnabled, accessTokenProvider)

    /**
     * Retrofit tries converter factories in the order they are added. `ScalarsConverterFactory`
     * therefore handles `String` bodies and results, as in the raw projection calls returning
     * `NetworkCall<String>`, before other types fall through to the SDK's converter.
     */
    private val base: Api5ServiceBase = Retrofit.Builder()
            .client(OkHttpClient().newBuilder().apply {
                // OkHttp runs application interceptors in the order they are added, so the log
                // interceptor sees each request before `baseInterceptor`, added last, processes
                // it.
                addInterceptor(zentarixNetworkSdk.logInterceptor)
                // `TIMEOUT_INFO` is used as an (amount, `TimeUnit`) pair; the same pair sets both
                // the connect and read timeouts.
                connectTimeout(ZentarixNetworkSdk.TIMEOUT_INFO.first.toLong(), ZentarixNetworkSdk.TIMEOUT_INFO.second)
                readTimeout(ZentarixNetworkSdk.TIMEOUT_INFO.first.toLong(), ZentarixNetworkSdk.TIMEOUT_INFO.second)
                // Stetho is added as a network interceptor, which OkHttp runs after all
                // application interceptors, including the authorization one.
                if (zentarixNetworkSdk.addStethoInterceptor) {
                    addNetworkInterceptor(StethoInterceptor())
                }
                addInterceptor(baseInterceptor)
            }.build())
            .baseUrl(accessToken.apiHost)
            .addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(zentarixNetworkSdk.converterFactory)
            .build()
            .create(Api5ServiceBase::class.java)

    /**
     * No converter factories are added here, so `Api5BinaryServiceBase` methods can only use types
     * Retrofit converts on its own, such as `ResponseBody`.
     */
    private val binaryServiceBase = Retrofit.Builder()
            .client(OkHttpClient().newBuilder().apply {
                addInterceptor(zentarixNetworkSdk.logInterceptor)
                connectTimeout(ZentarixNetworkSdk.TIMEOUT_INFO.first.toLong(), ZentarixNetworkSdk.TIMEOUT_INFO.second)
                readTimeout(ZentarixNetworkSdk.TIMEOUT_INFO.first.toLong(), ZentarixNetworkSdk.TIMEOUT_INFO.second)
                if (zentarixNetworkSdk.addStethoInterceptor) {
                    addNetworkInterceptor(StethoInterceptor())
                }
                // This is a separate interceptor instance from `baseInterceptor`, but it shares
                // `accessTokenProvider`, so both clients authorize with the same current token.
                addInterceptor(Api5AuthorizationInterceptor(zentarixNetworkSdk.isRequestSigningEnabled, accessTokenProvider))
            }.build())
            .baseUrl(accessToken.apiHost)
            .addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
            .build()
            .create(Api5BinaryServiceBase::class.java)

    /**
     * Получение адреса архива (с параметрами)
     */
    private fun getArchiveStreamUrl(
            cameraId: String,
            startTime: Date,
            endTime: Date? = null,
            speed: Int = 1,
            imageQuality: ImageQuality = ImageQuality.HIGH,
            videoCodecs: String = "h264",
            audioCodecs: String = "mp3"
    ): String {
        // Only builds the Retrofit call to take its `Request`; nothing is sent. Start and end
        // times go as epoch milliseconds from `Date.time`, and a null `endTime` is passed on as
        // null.
        val request = base.getArchiveStream(cameraId, startTime.time, endTime?.time, speed, imageQuality.value, videoCodecs, audioCodecs).request()
        // Passing the request through `adapt` lets the returned URL string carry whatever the
        // interceptor adds to the URL, so a player can open it without this client's headers.
        return baseInterceptor.adapt(request).url().toString()
    }

    /**
     * Вспомогательная функция для асинхронного получения ссылки
     */
    private fun doGetUrl(cameraId: String, startTime: Date,
                         endTime: Date?, speed: Int, imageQuality: ImageQuality, videoCodecs: String, audioCodecs: String): VideoUrl {
        // Runs synchronously on the calling thread; no network request is made.
        return VideoUrl(getArchiveStreamUrl(cameraId, startTime, endTime, speed, imageQuality, videoCodecs, audioCodecs))
    }

    /**
     * Sends a one-entry body keyed by `propertyToUpdateFieldName`. For example, `setUpsideDown(id,
     * true)` sends {"value": true} for property "upside_down", and `setCloudArchiveMode` sends
     * {"mode": modeName} for "cloud_archive_mode".
     */
    private fun updateCameraProperty(cameraId: String, value: Any, cameraPropertyName: String, propertyToUpdateFieldName: String = "value") =
            base.updateCameraProperty(cameraId, cameraPropertyName, mapOf(propertyToUpdateFieldName to value))

    /**
     * `value` is sent as the body for the named field; `configureCameraRecordingSchedule` wraps
     * its schedule as {"schedule": schedule}.
     */
    private fun configureCameraField(camId: String, fieldName: String, value: Any) = base.configureCameraField(camId, fieldName, value)

    // Опрашивает конфиг камеры, пока ни один из ключей keys не находится в состоянии синхронизации
    internal suspend fun waitForCameraConfigToSync(cameraId: String, keys: Set<String>, initialPeriod: Long, periodMax: Long): Map<String, CameraConfig> {
        // Current delay between polls, which doubles after each unfinished poll up to `periodMax`.
        // With `initialPeriod` 500 and `periodMax` 3000, the waits are 500, 1000, 2000, 3000, 3000
        // and so on. The loop has no attempt limit and ends only on success, on an exception from
        // the call, or on coroutine cancellation.
        var timeResotInMilis = initialPeriod
        // Projection that asks only for the requested config keys, each mapped to 1. For example,
        // keys {"a","b"} give {"config": {"a": 1, "b": 1}}.
        val reqFields = mapOf(
                "config" to keys.associateBy( {it}, {1} )
        )
        while (true) {
            // `!!` turns a null result into a `NullPointerException`, which propagates to the
            // caller.
            val patchedFields = getRawCamera(cameraId, reqFields).executeAsync()!!
            // текущее состояние camera.config (result слайс config)
            val state = ZentarixNetworkSdk.getDefaultGson().fromJson(patchedFields, ConfigCameraSlice::class.java)
            // интересующие нас ключи
            val patchedConfig = (state.config ?: emptyMap())
                    .filterKeys { it in keys }
            // проверка, что все обновлено
            val isDone = patchedConfig.values.none { it.state == CameraConfigState.SYNCING }
            // A key missing from the response counts as done, so if none of the keys come back,
            // the map is empty and the method returns right away.
            if (isDone) {
                return patchedConfig
            }
            // `delay` suspends without blocking and is cancellable, so `withTimeout` in the
            // callback variant can end this loop.
            delay(timeResotInMilis)
            timeResotInMilis = minOf(timeResotInMilis * 2, periodMax)
        }
    }

    // Cameras

    fun configureCameraRecordingSchedule(camId: String, schedule: RecordingSchedule) =
            configureCameraField(camId, "recording_schedule", mapOf("schedule" to schedule))

    /**
     * Returns the interface call; the caller decides when to run it.
     */
    fun deleteCamera(cameraId: String) = base.deleteCamera(cameraId)

    @JvmOverloads
    fun getCameraLayouts(skip: Int? = null, limit: Int? = null, user: String? = null) =
        base.getCameraLayouts(GetCameraLayoutsRequest(user, limit = limit, skip = skip))

    /**
     * Sound and motion disabling share the `disablePlugin` endpoint; the singleton request object
     * passed in selects which plugin is affected.
     */
    fun disableSoundDetectorPlugin(cameraId: String) = base.disablePlugin(cameraId, SoundDetectorPluginDisableRequest)

    fun disableMotionDetectorPlugin(cameraId: String) = base.disablePlugin(cameraId, MotionDetectorPluginDisableRequest)

    /**
     * Unlike the other plugin getters, this one also passes a request object,
     * `MotionDetectorPluginRequest`, along with the camera id.
     */
    fun getMotionDetectorPlugin(cameraId: String) = base.getMotionDetectorPlugin(cameraId, MotionDetectorPluginRequest)

    fun getSoundDetectorPlugin(cameraId: String) = base.getSoundDetectorPlugin(cameraId)

    fun getLedPlugin(cameraId: String) = base.getLedPlugin(cameraId)

    fun getIrLedPlugin(cameraId: String) = base.getIrLedPlugin(cameraId)

    fun getMicrophoneSensitivityPlugin(cameraId: String) = base.getMicrophoneSensitivityPlugin(cameraId)

    /**
     * Every plugin update goes through `updatePluginValues`; the typed wrapper request determines
     * which plugin's values the body carries.
     */
    fun updateMotionDetectorPlugin(cameraId: String, newConfig: MotionDetector) = base.updatePluginValues(cameraId, MotionDetectorUpdateRequest(newConfig))

    fun updateSoundDetectorPlugin(cameraId: String, sensitivity: SoundDetector) = base.updatePluginValues(cameraId, SoundDetectorUpdateRequest(sensitivity))

    fun updateLedPlugin(cameraId: String, value: Led) = base.updatePluginValues(cameraId, LedPluginUpdateRequest(value))

    fun updateIrLedPlugin(cameraId: String, value: IrLed) = base.updatePluginValues(cameraId, IrLedUpdateRequest(value))

    fun updateMicrophoneSensitivityPlugin(cameraId: String, sensitivity: Int) = base.updatePluginValues(cameraId, MicrophoneSensitivityUpdateRequest(sensitivity))

    /**
     * The mode is sent as its `modeName` string under the key "mode", not the default "value".
     */
    fun setCloudArchiveMode(cameraId: String, mode: CloudArchiveMode) =
            updateCameraProperty(cameraId, mode.modeName, "cloud_archive_mode", "mode")

    fun setUpsideDown(cameraId: String, value: Boolean) = updateCameraProperty(cameraId, value, "upside_down")

    fun setCameraMicrophoneSoundEnabled(cameraId: String, isSoundEnabled: Boolean) =
            updateCameraProperty(cameraId, isSoundEnabled, "sound_enabled")

    /**
     * Returns the response as raw JSON text, limited by `projection`; `waitForCameraConfigToSync`
     * parses this text itself.
     */
    fun getRawCamera(cameraId: String, projection: Map<String, Any>): NetworkCall<String> =
        base.getCameraWithProjection(cameraId = cameraId, projection = Projection(projection, false))

    // Cameras
    @JvmOverloads
    fun getRawCameraList(skip: Int = 0, limit: Int = 1000, projection: Map<String, Any>): NetworkCall<String> {
        // Unlike `getRawCamera`, the list call builds its projection with
        // `Projection.disableOtherFields`. Defaults fetch up to 1000 cameras from offset 0.
        val cameraListRequest = CameraListRequest(skip, limit, Projection.disableOtherFields(projection))
        return base.getCamerasWithProjection(cameraListRequest)
    }

    @JvmOverloads
    fun getCameras(skip: Int = 0, limit: Int = 1000) = base.getCameras(skip, limit)

    fun getCamera(cameraId: String) = base.getCamera(cameraId)

    @JvmOverloads
    fun updateCameraConfig(cameraId: String, patch: Map<String, Any?>, wait: Boolean = true): NetworkCall<UpdateCameraConfigResponse> {
        return base.updateCameraConfig(cameraId, UpdateCameraConfigRequest(patch, wait))
    }

    fun updateCameraConfig(
            cameraId: String,
            patch: Map<String, Any?>,
            initialPeriod: Long,
            periodMax: Long,
            listener: (NetworkCallState<Map<String, CameraConfig>>) -> Unit
    ) {
        // Thrown on the caller's thread, before the listener receives any state.
        if (patch.isEmpty()) {
            throw IllegalArgumentException("patch cannot be empty")
        }
        // начало цепочки
        listener(NetworkCallState.Prepared(null))
        // Launched on `GlobalScope` and not returned, so the work is not tied to any caller
        // lifecycle and cannot be cancelled from here. Only the SDK timeout bounds it.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The timeout covers the whole chain, both polling waits and the patch, and
                // cancels it when exceeded.
                withTimeout(zentarixNetworkSdk.timeout) {
                    // Calls the suspend overload; overload resolution picks it because of the two
                    // `Long` arguments and the missing listener.
                    val result = updateCameraConfig(cameraId, patch, initialPeriod, periodMax)
                    listener(NetworkCallState.Succeeded(null, result))
                }
            } catch (e: NetworkError) {
                // A `NetworkError` reaches the listener as is, while other exceptions are wrapped
                // in `ExceptionError`. A throw from the listener while it handles Succeeded is
                // caught here too and reported as Failed.
                listener(NetworkCallState.Failed(null, e))
            } catch (e: TimeoutCancellationException) {
                // преобразование исключения
                listener(NetworkCallState.Failed(null, ExceptionError(e)))
            } catch (e: Exception) {
                listener(NetworkCallState.Failed(null, ExceptionError(e)))
            }
        }
    }

    /**
     * Обновить набор полей patch в облаке и дождаться если надо
     *
     * Наращиваем время ожидания, но не больше periodMax
     */
    suspend fun updateCameraConfig(
            cameraId: String,
            patch: Map<String, Any?>,
            initialPeriod: Long,
            periodMax: Long
    ): Map<String, CameraConfig> = withContext(Dispatchers.IO) {
        // Checked again because this suspend overload can be called directly, not only through the
        // callback variant.
        if (patch.isEmpty()) {
            throw IllegalArgumentException("patch cannot be empty")
        }
        // Предварительная проверка - нельзя обновлять состояния, которые в данный момент обновляются
        waitForCameraConfigToSync(cameraId, patch.keys, initialPeriod, periodMax)
        // `wait = false` so the request does not hold until the config is applied; its result is
        // discarded, and the outcome is read back by polling.
        updateCameraConfig(cameraId, patch, false).executeAsync()
        // The first poll happens only after `initialPeriod` ms. The following wait restarts its
        // backoff from `initialPeriod`.
        delay(initialPeriod)
        // The config of the patched keys, as read after syncing finished, is the method's result.
        waitForCameraConfigToSync(cameraId, patch.keys, initialPeriod, periodMax)
    }

    fun startVoiceMessage(cameraId: String, mode: PushToTalkMode, codec: String, frameSize: Int) =
            base.startVoiceMessage(cameraId, PushToTalkRequest(mode = mode.modeName, codec = codec, frameSize = frameSize))


    @JvmOverloads
    fun createCameraLayout(name: String, columns: Int, rows: Int, user: String? = null) : NetworkCall<CameraLayout> =
            base.createCameraLayout(CreateCameraLayoutRequest(name, columns, rows, user))

    fun deleteCameraLayout(layoutId: String) = base.deleteCameraLayout(layoutId)

    /**
     * The item list is required; a null name, columns or rows is passed into the request
     * unchanged.
     */
    fun updateCameraLayout(layoutId: String, content: List<CameraLayoutItem>, name: String? , columns: Int?, rows: Int?  ): NetworkCall<Void> =
            base.updateCameraLayout(layoutId, UpdateCameraLayoutRequest(items = content, name = name, columns = columns, rows = rows))

    // Events

    fun getEvents(eventsFilter: EventsFilter) = base.getEvents(eventsFilter)

    // EventType

    fun getEventsTypes(partnerId: String? = null, userId: String? = null, platform: String? = "android", lang: String? = null) =
            base.getEventTypes(EventTypesRequest(platform = platform, partnerId = partnerId, userId = userId, lang = lang))

    // FeedBack

    fun sendFeedback(receiverEmail: String, senderEmail: String?, name: String?, phone: String?, text: String?, subject: String?) =
            base.sendFeedback(UserFeedback(receiverEmail, senderEmail, name, phone, text, subject))

    // LiveStream

    @JvmOverloads
    fun getLiveStreamUrl(cameraId: String, imageQuality: ImageQuality, format: StreamingFormat = StreamingFormat.DEFAULT,
                         videoCodecs: String? = null, audioCodecs: String? = null): NetworkCall<VideoUrl> {
        // `DEFAULT` is passed on as null rather than as a format value.
        val streamingFormatOrNull = if(format == StreamingFormat.DEFAULT) null else format
        return base.getLiveStreamUrl(cameraId, imageQuality, videoCodecs, audioCodecs, streamingFormatOrNull)
    }

    // LivePreview

    @JvmOverloads
    fun streamLivePreview(cameraId: String, framesRate: Float = 1f, imageQuality: ImageQuality = ImageQuality.LOW) =
            base.streamLivePreview(cameraId, framesRate, imageQuality.value)

    // VoiceMessage

    @JvmOverloads
    fun startVoiceMessage(cameraId: String, mode: String = "message", codec: String = "opus", frameSize: Int = 480) =
            base.startVoiceMessage(cameraId, PushToTalkRequest(mode, codec, frameSize))

    // Users

    fun getUser(login: String) = base.getUser(GetUserIdByLoginRequest(login))
    /**
     * Looks the user up by numeric id; the `String` overload above looks the user up by login
     * through `GetUserIdByLoginRequest`.
     */
    fun getUser(uid: Long) = base.getUser(uid)

    /**
     * `uid` defaults to the owner, but because `projection` has no default, Kotlin callers can
     * only skip `uid` by passing `projection` by name.
     */
    fun getRawUser(uid: Long = ownerId, projection: Map<String, Any>): NetworkCall<String> =
        base.getUserWithProjection(uid = uid, projection = Projection(projection, false))

    /**
     * Fetches the token owner's user record.
     */
    fun getUser() = getUser(ownerId)

    /** Deletes the account of the token's owner, confirmed by its password. */
    fun deleteUser(password: String) = base.deleteUser(ownerId, DeleteUserRequest(password))

    /**
     * Without a camera id this fetches the general settings; the overload below scopes the request
     * with `CameraIdRequest`.
     */
    fun getNotificationSettings() = base.getNotificationSettings()

    fun getNotificationSettings(cameraId: String) = base.getNotificationSettings(CameraIdRequest(cameraId))

    fun setNotificationSettings(notificationSettings: NotificationSettings) = base.setNotificationSettings(notificationSettings)

    /**
     * Defaults to the token id captured at construction; revoking it does not update this
     * instance's state.
     */
    @JvmOverloads
    fun revokeAccessToken(accessTokenId: String = this.accessTokenId) = base.revokeAccessToken(accessTokenId)

    @JvmOverloads
    fun getAccessToken(accessTokenId: String = this.accessTokenId) = base.getAccessToken(accessTokenId)

    fun getPermission(permissionId: String) = base.getPermission(permissionId)

    /**
     * The owner id is sent as a string next to the request; `explicitOnly` defaults to true.
     */
    fun getCameraPermissions(cameraId: String, explicitOnly: Boolean = true) =
            base.getCameraPermissions(GetCameraPermissionsRequest(cameraId = cameraId, explicitOnly = explicitOnly), ownerId.toString())

    fun shareCamera(cameraId: String, granteeType: String, granteeId: String, permission: String) =
            base.shareCamera(cameraId, granteeType, granteeId, permission)

    fun deleteExportedRecord(exportRecordId: String) = base.deleteExportedRecord(exportRecordId)

    fun getArchiveExportRecord(exportRecordId: String) = base.getArchiveExportRecord(exportRecordId)

    fun deletePermission(permissionId: String) = base.deletePermission(permissionId)

    /**
     * Both millisecond timestamps are converted with `TimeConverter.toSpecSeconds` before going
     * into the export request.
     */
    fun exportArchive(cameraId: String, startTime: Date, endTime: Date) =
            base.exportArchive(cameraId, ArchiveExportRequest(TimeConverter.toSpecSeconds(startTime.time), TimeConverter.toSpecSeconds(endTime.time)))

    /**
     * Null dates stay null, and the `Double` converter keeps sub-second precision for non-null
     * dates.
     */
    fun getExportedRecordsList(skip: Int?, limit: Int?, createdSince: Date?, createdUntil: Date?): NetworkCall<List<ExportedRecord>> {
        val createdSinceSeconds = createdSince?.let { TimeConverter.toSpecSecondsDouble(it.time) }
        val createdUntilSeconds = createdUntil?.let { TimeConverter.toSpecSecondsDouble(it.time) }

        return base.getExportedRecordsList(ExportedRecordListRequest(skip, limit, createdSince = createdSinceSeconds, createdUntil = createdUntilSeconds))
    }

    fun getExportedRecordsListIdsOnly(skip: Int?, limit: Int?, createdSince: Date?, createdUntil: Date?): NetworkCall<List<ExportedRecord>> {
        val createdSinceSeconds = createdSince?.let { TimeConverter.toSpecSecondsDouble(it.time) }
        val createdUntilSeconds = createdUntil?.let { TimeConverter.toSpecSecondsDouble(it.time) }
        // Projection that keeps only the id, mapping every declared field name to 1 if it equals
        // the Kotlin property name of `id`, else 0. Fields id, name and url give {"id": 1, "name":
        // 0, "url": 0}.
        val otherFields = ExportedRecord::class.java.getDeclaredFieldNamesWithRegardToSerializedName()
                .map { it to if (it == ExportedRecord::id.name) 1 else 0 }
                .toMap()
        return base.getExportedRecordsList(ExportedRecordListRequest(skip, limit, createdSinceSeconds, createdUntilSeconds, otherFields))
    }

    fun getArchiveRecords(cameraId: String, startTime: Date, endTime: Date): NetworkCall<ArchiveRecordsList> {
        // Milliseconds become whole seconds, rounded to nearest with ties rounded up: 1500 ms
        // gives 2 and 1499 ms gives 1. `roundToInt` clamps values beyond `Int.MAX_VALUE`.
        val (timeFrom, timeUntil) = listOf(startTime, endTime).map { (it.time / 1000.0).roundToInt() }
        return base.getArchiveRecords(cameraId = cameraId, timeInterval = TimeInterval(timeFrom, timeUntil))
    }

    fun getFolders() = base.getFolders()

    /**
     * Creates a batch on the server; its id is then used with `pollBatchRequest`.
     */
    fun createBatchRequest(requests: List<com.zentarix.sdk.network.data.v5.BatchRequestItem>) = base.createBatchRequest(requests)

    fun pollBatchRequest(batchId: String) = base.pollBatchRequest(batchId)

    fun getFolder(folderId: String) = base.getFolder(folderId)

    /**
     * Removes the child whose type is "camera" from the folder.
     */
    fun deleteCameraFromFolder(folderId: String, cameraId: String) = base.deleteChildFromFolder(folderId, "camera", cameraId)

    /**
     * `type` defaults to "email".
     */
    fun createAuthMethod(value: String, type: String = "email") = base.createAuthCode(CreateTwoFaMethodRequest(value = value, type = type))

    // Server
    @JvmOverloads
    fun getServers(user: String? = ownerId.toString(), skip: Int? = null, limit: Int? = null, includeAll: Boolean = false) =
            base.getServerList(FindServersRequest(user, skip = skip, limit = limit, includeAll = includeAll, projection = null))

    @JvmOverloads
    fun getRawServerList(user: String? = ownerId.toString(), skip: Int? = null, limit: Int? = null, includeAll: Boolean = false, projection: Map<String, Any>): NetworkCall<String> {
        // As with `getRawCameraList`, the projection is built with
        // `Projection.disableOtherFields`.
        val request = FindServersRequest(user, skip = skip, limit = limit, includeAll = includeAll, projection = Projection.disableOtherFields(projection))
        return base.getServerListWithProjection(request)
    }

    fun getRawServer(serverId: String, projection: Map<String, Any>): NetworkCall<String> =
        base.getServerWithProjection(serverId = serverId, projection = Projection(projection, false))

    fun getServer(serverId: String) = base.getServer(serverId)

    @JvmOverloads
    fun createServer(name: String, deviceId: String? = null, timezone: String? = null) =
            base.createServer(CreateServerRequest(name, ownerId.toString(), device = deviceId, timezone = timezone))

    fun deleteServer(serverId: String) = base.deleteServer(serverId)

    fun getServerWifiNetworks(serverId: String) = base.getServerWifiNetworks(serverId)

    @JvmOverloads
    fun connectServerToWifi(serverId: String, ssid: String, password: String, protection: String? = null) =
            base.connectServerToWifi(serverId, ConnectServerToWifiRequest(ssid, password, protection))

    /**
     * `version` goes into the body through `UpdateServerSoftwareRequest`.
     */
    fun updateServerSoftware(serverId: String, version: String) = base.updateServerSoftware(serverId, UpdateServerSoftwareRequest(version))

    // AttachmentToken

    @JvmOverloads
    fun deleteAttachmentToken(id: String, failIfFinished: Boolean = false) = base.deleteAttachmentToken(id, failIfFinished)

    fun getAttachmentToken(id: String) = base.getAttachmentToken(id)

    /**
     * Start subscription to push-notifications about faces
     *
     * @param faceGalleryId Face gallery id.
     */
    fun createFaceEventsSubscription(faceGalleryId: String): NetworkCall<Void> {
        // The subscriber is always the token owner; only the gallery can be chosen.
        return base.createFaceEventsSubscription(
                CreateFaceEventsSubscriptionRequest(
                        faceGalleryId = faceGalleryId,
                        subscriberId = ownerId.toString()))
    }

    /**
     * Get face events subscription
     *
     * @param faceGalleryId Filter subscriptions by face gallery id.
     * @param limit Maximum number of entries that the subscription service is expected to
     *              return for this query.
     * @param pageMarker Set of criteria for the selection of next subscriptions to paginate on.
     * @param subscriberId Id of subscriber.
     */
    fun findFaceEventsSubscription(
            faceGalleryId: String? = null,
            limit: Int? = null,
            pageMarker: String? = null,
            subscriberId: String? = ownerId.toString()
    ) : NetworkCall<List<FaceEventsSubscription>> {
        // Positional order is gallery, subscriber, limit, page marker. `subscriberId` defaults to
        // the owner but may be passed as null.
        return base.findFaceEventsSubscription(
                FindFaceEventsSubscriptionRequest(
                        faceGalleryId,
                        subscriberId,
                        limit,
                        pageMarker))
    }

    /**
     * Get galleries with face images.
     *
     * @param type Gallery type. One of black, white, "external".
     * @param cameras Filter galleries list by cameras.
     * @param folders Filter galleries list by folders.
     */
    fun getFaceGalleries(
            type: FaceGalleryType?,
            cameras: List<String>? = null,
            folders: List<String>? = null
    ): NetworkCall<List<FaceGallery>> {
        // All three filters are passed positionally in the request's order; null filters stay
        // null.
        return base.getFaceGalleries(FindFaceGalleriesRequest(type, cameras, folders))
    }

    /**
     * Get face events.
     *
     * @param faceGalleryType One of the faces gallery types: [black, white, external].
     * @param limit Maximum number of entries that the subscription service is expected to
     *              return for this query.
     * @param newerThan Event id. Show events that occurred later (exclusive).
     * @param olderThan Event id. Show events that occurred earlier (exclusive).
     */
    fun getFaceEvents(
            faceGalleryType: FaceGalleryType?,
            limit: Int? = null,
            newerThan: String? = null,
            olderThan: String? = null
    ): NetworkCall<FaceEventList> {
        // Arguments are positional in an order unlike the parameter list. `newerThan` and
        // `olderThan` are both `String?`, so swapping them in the request constructor would still
        // compile.
        return base.getFaceEvents(
                FindFaceEventsRequest(
                        limit,
                        newerThan,
                        olderThan,
                        faceGalleryType))
    }

    // MessagingPushToken

    fun subscribeToPushNotifications(userId: String, deviceId: String, fcmToken: String, appId: String, language: String) =
            base.subscribeToPushNotifications(PushSubscriptionRequest(
                    userId = userId,
                    platform = "android",
                    deviceId = deviceId,
                    fcmToken = fcmToken,
                    appId = appId,
                    language = language,
                    isSandbox = false
            ))

    /**
     * Uses the subscription id returned from subscribing, not the FCM token.
     */
    fun unsubscribeFromPushNotifications(subscriptionId: String) =
            base.unsubscribeFromPushNotifications(subscriptionId)

    // Test

    fun sendTestPushNotification(cameraId: String, type: String) =
            base.sendTestPushNotification(cameraId, mapOf("type" to type))

    // CameraDirect

    fun getVideoClip(url: String, resolution: Int) = binaryServiceBase.getVideoClip(url, resolution)

    /**
     * `url` is passed to the binary service unchanged.
     */
    fun getSimplePreview(url: String) = binaryServiceBase.getSimplePreview(url)

    /**
     * Defaults to MEDIUM quality, unlike `streamLivePreview`, which defaults to LOW.
     */
    fun getLivePreview(cameraId: String, imageQuality: ImageQuality = ImageQuality.MEDIUM) = binaryServiceBase.getLivePreview(cameraId, imageQuality.value)

    fun getEventPreview(eventId: String, quantity: Int, width: Int?, height: Int?, columns: Int = 1) =
            binaryServiceBase.getEventPreview(eventId, quantity, width, height, columns)

    // DeviceRecognition

    fun recognizeDeviceModel(text: String) = base.recognizeDeviceModel(RecognizeDeviceModelRequest(text))

    // Archive

    @JvmOverloads
    fun getArchiveCalendar(cameraId: String, year: Int, monthIndex: Int, timezone: String? = null) =
            base.getArchiveCalendar(cameraId, GetArchiveCalendarRequest(year, monthIndex, timezone))

    @JvmOverloads
    fun getArchiveCalendarForDateRange(
            cameraId: String,
            startDate: Date,
            endDate: Date,
            timezone: String? = null
    ): NetworkCall<ArchiveDateRangeResponse> {

        // A new formatter on each call, using the default locale and the JVM's default time zone,
        // so the calendar day of each `Date` is taken in that zone. The pattern yields a
        // four-digit year, then a two-digit month and day joined by hyphens.
        val simpleDateFormat = SimpleDateFormat("yyyy-LL-dd", Locale.getDefault())
        val startDateString = simpleDateFormat.format(startDate)
        val endDateString = simpleDateFormat.format(endDate)

        return base.getArchiveCalendarForDateRange(cameraId,
                GetArchiveCalendarRequestDateRange(startDateString, endDateString, timezone))
    }

    /**
     * Получение ссылки на архив
     * @param callback Обработчик операции
     * @param cameraId Идентификатор камеры
     * @param startTime Время начала
     * @param endTime Время окончания
     * @param speed Скорость воспроизводимого видео
     * @param imageQuality Уровень качества изображения
     * @param videoCodecs Кодеки видео в контейнере видеопотока
     * @param audioCodecs Кодеки аудио в контейнере видеопотока
     */
    @JvmOverloads
    fun enqueueArchiveStreamUrl(callback: CallStatusListener<VideoUrl>, cameraId: String, startTime: Date,
                                endTime: Date? = null, speed: Int = 1, imageQuality: ImageQuality = ImageQuality.HIGH,
                                videoCodecs: String = "h264", audioCodecs: String = "mp3") {
        // With an expired token, the listener first gets Prepared and the URL is built only after
        // a refresh. Otherwise the value is posted at once, with no Prepared state.
        if (zentarixNetworkSdk.isAccessTokenExpired) {
            callback.postPrepared(null)
            log.debug("update access token - before stream url request, on token expired")
            // The URL must be built inside this callback, after the refresh, so `adapt` works with
            // the new token from `accessTokenProvider`.
            zentarixNetworkSdk.runWithFreshAccessToken(false) { _, _, isSuccess ->
                if (isSuccess) {
                    val data = doGetUrl(cameraId, startTime, endTime, speed, imageQuality, videoCodecs, audioCodecs)
                    log.debug("do enqueue after successful access token update")
                    callback.postValue(null, data)
                } else {
                    log.debug("do enqueue after access token update failed, error will be thrown natural way")
                    // On refresh failure, an error with a null cause is posted.
                    callback.postError(null, null)
                }
            }
        } else {
            callback.postValue(null, doGetUrl(cameraId, startTime, endTime, speed, imageQuality, videoCodecs, audioCodecs))
        }
    }

    /**
     * Gson target for the config slice of the raw camera JSON. Gson skips JSON fields this class
     * does not declare, and `config` is null when absent, which the caller turns into an empty
     * map.
     */
    private data class ConfigCameraSlice(val config: Map<String, CameraConfig>?)
}
