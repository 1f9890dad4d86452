/*
 * Routes camera, account, sharing and streaming requests to four Retrofit interfaces, each backed
 * by its own OkHttpClient built when the object is constructed. All four clients share one request
 * interceptor and use the same logging, timeout, optional Stetho and converter setup. Only the
 * caching client also gets an HTTP cache, and it is published through okHttpClient. Most public
 * methods split a composite camera id into server id and channel and hand them to one interface.
 * The stream methods are different: they build a request only to read its URL, and may first
 * refresh the access token before passing the URL to a callback.
 */
package com.zentarix.sdk.network.service.v4

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.JsonArray
import com.zentarix.sdk.network.data.v4.AccountTariffs
import com.zentarix.sdk.network.data.v4.AttachmentToken
import com.zentarix.sdk.network.data.v4.CameraModel
import com.zentarix.sdk.network.data.v4.CameraVendor
import com.zentarix.sdk.network.data.v4.EnableVideoPreviewForCameraRequest
import com.zentarix.sdk.network.data.v4.GranteePermissions
import com.zentarix.sdk.network.data.v4.NotificationChannels
import com.zentarix.sdk.network.data.v4.PartnerInfo
import com.zentarix.sdk.network.data.v4.PublicCameraInfo
import com.zentarix.sdk.network.data.v4.RegisteredUser
import com.zentarix.sdk.network.data.v4.ShareCameraRequest
import com.zentarix.sdk.network.data.v4.SharedEvent
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v4.sensor.AirSensors
import com.zentarix.sdk.network.data.v4.sensor.IrLed
import com.zentarix.sdk.network.data.v4.sensor.Led
import com.zentarix.sdk.network.data.v4.sensor.Lullaby
import com.zentarix.sdk.network.data.v4.sensor.LullabySong
import com.zentarix.sdk.network.data.v4.sensor.MotionDetector
import com.zentarix.sdk.network.data.v4.sensor.SoundDetector
import com.zentarix.sdk.network.data.v4.sensor.SoundDetectorSensitivity
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.data.v5.VideoUrl
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v4.api.CachingApi4ServiceBase
import com.zentarix.sdk.network.service.v4.publicaccess.PublicAccessApi4ServiceBase
import com.zentarix.sdk.network.service.v4.streaming.StreamingApi4ServiceBase
import camera.CameraId
import util.LongConversions
import logging.Logger
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

class Api4Service(
        private val zentarixNetworkSdk: ZentarixNetworkSdk,
        private val log: Logger
) {
    /**
     * WIZARD_PURPOSE is the default purpose argument of getCameraModel and getCameraVendors.
     */
    companion object {
        const val DEVICE_ID_TYPE_SERIAL_NUMBER = "serial_number"
        const val DEVICE_ID_TYPE_MAC_ADDRESS = "mac"
        val WIZARD_PURPOSE = "wizard"
        const val MICROPHONE_SENSITIVITY_MAX_VALUE = 20
    }

    /**
     * A single interceptor instance is added to all four clients below, so whatever it does to
     * requests applies the same way to streaming, regular, caching and public calls.
     */
    private val api4Interceptor = Api4RequestInterceptor(zentarixNetworkSdk)

    // OkHttpClient built for the caching API
    val okHttpClient = AtomicReference<OkHttpClient>()

    // streaming client uses its own base url
    private val streamingApi4: StreamingApi4ServiceBase =
            zentarixNetworkSdk.streamingBaseUrl.let { baseUrl ->

                val builder =
                        OkHttpClient()
                                .newBuilder()
                                .apply {
                                    // Added before api4Interceptor. OkHttp runs application
                                    // interceptors in the order they are added, so the logging
                                    // interceptor sees each request before api4Interceptor changes
                                    // it and sees the response after it.
                                    addInterceptor(zentarixNetworkSdk.logInterceptor)
                                    // Both timeouts take the same pair: first is the amount and
                                    // second is the time unit, matching OkHttp's (long, TimeUnit)
                                    // form.
                                    connectTimeout(
                                            ZentarixNetworkSdk.TIMEOUT_INFO.first,
                                            ZentarixNetworkSdk.TIMEOUT_INFO.second
                                    )
                                    readTimeout(
                                            ZentarixNetworkSdk.TIMEOUT_INFO.first,
                                            ZentarixNetworkSdk.TIMEOUT_INFO.second
                                    )
                                }
                // Stetho is added as a network interceptor, so it observes the request as actually
                // sent, after every application interceptor, api4Interceptor included, has run.
                if (zentarixNetworkSdk.addStethoInterceptor) {
                    builder.addNetworkInterceptor(StethoInterceptor())
                }
                // This takes the same position in the chain as in the other three clients: after
                // logging, before the network interceptors.
                builder.addInterceptor(api4Interceptor)
                val okHttpClient = builder.build()

                // The scalars converter is registered before the SDK converter. Retrofit uses the
                // first factory that accepts a type, so String and primitive bodies go out as
                // plain text and every other type falls through to
                // zentarixNetworkSdk.converterFactory.
                val retrofit =
                        Retrofit.Builder()
                                .apply {
                                    client(okHttpClient)
                                    baseUrl(baseUrl)
                                    addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
                                    addConverterFactory(ScalarsConverterFactory.create())
                                    addConverterFactory(zentarixNetworkSdk.converterFactory)
                                }
                        .build()

                // This is the only client that uses streamingBaseUrl; the regular, caching and
                // public clients all use baseApiUrl.
                return@let retrofit.create(StreamingApi4ServiceBase::class.java)
            }

    /**
     * Client for the authenticated regular endpoints. The setup is the same as the streaming
     * client, except for the base URL and the absence of any cache.
     */
    private val api4: Api4ServiceBase =
            zentarixNetworkSdk.baseApiUrl.let { baseUrl ->
                val okHttpClient =
                        OkHttpClient()
                                .newBuilder()
                                .apply {
                                    addInterceptor(zentarixNetworkSdk.logInterceptor)
                                    connectTimeout(
                                            ZentarixNetworkSdk.TIMEOUT_INFO.first,
                                            ZentarixNetworkSdk.TIMEOUT_INFO.second
                                    )
                                    readTimeout(
                                            ZentarixNetworkSdk.TIMEOUT_INFO.first,
                                            ZentarixNetworkSdk.TIMEOUT_INFO.second
                                    )
                                }
                                .run {
                                    // Here the builder is finished inside run, so build() becomes
                                    // the value of okHttpClient. The steps and their order are the
                                    // same as in the streaming client.
                                    if (zentarixNetworkSdk.addStethoInterceptor) {
                                        addNetworkInterceptor(StethoInterceptor())
                                    }
                                    addInterceptor(api4Interceptor)
                                    build()
                                }

                val retrofit =
                        okHttpClient.let { client ->
                            Retrofit.Builder()
                                    .apply {
                                        client(client)
                                        baseUrl(baseUrl)
                                        addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
                                        addConverterFactory(ScalarsConverterFactory.create())
                                        addConverterFactory(zentarixNetworkSdk.converterFactory)
                                    }
                                    .build()
                        }

                retrofit.create(Api4ServiceBase::class.java)
            }

    /**
     * Built like api4, but with an OkHttp cache attached when a cache root directory is
     * configured. Its client is the one stored in the okHttpClient reference.
     */
    private val cachedApi4: CachingApi4ServiceBase =
            zentarixNetworkSdk.baseApiUrl.let { baseUrl ->
                val okHttpClient =
                        OkHttpClient()
                                .newBuilder()
                                .apply {
                                    addInterceptor(zentarixNetworkSdk.logInterceptor)
                                    connectTimeout(
                                            ZentarixNetworkSdk.TIMEOUT_INFO.first,
                                            ZentarixNetworkSdk.TIMEOUT_INFO.second
                                    )
                                    readTimeout(
                                            ZentarixNetworkSdk.TIMEOUT_INFO.first,
                                            ZentarixNetworkSdk.TIMEOUT_INFO.second
                                    )
                                }
                                .apply {
                                    if (zentarixNetworkSdk.addStethoInterceptor) {
                                        addNetworkInterceptor(StethoInterceptor())
                                    }

                                    addInterceptor(api4Interceptor)

                                    // When cacheRootDirectory is null, this client is built with
                                    // no OkHttp cache at all, and the getCameraModel and
                                    // getCameraVendors calls then behave like uncached ones.
                                    if (zentarixNetworkSdk.cacheRootDirectory != null) {
                                        // The cache is looked up by this interface's canonical
                                        // name, so every Api4Service instance asks
                                        // getOrCreateCache for the same key. canonicalName is null
                                        // only for local or anonymous classes, so the !! cannot
                                        // fail for this interface.
                                        CachingApi4ServiceBase::class.java.canonicalName!!.let { key
                                            ->
                                            cache(zentarixNetworkSdk.getOrCreateCache(key))
                                        }
                                    }
                                }
                                .run { build() }

                // This runs during property initialization. It works because okHttpClient is
                // declared above cachedApi4, so its AtomicReference already exists. If that
                // declaration moved below this property, the reference would still be null here
                // and this call would throw.
                this.okHttpClient.set(okHttpClient)

                val retrofit =
                        Retrofit.Builder()
                                .apply {
                                    client(okHttpClient)
                                    baseUrl(baseUrl)
                                    addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
                                    addConverterFactory(ScalarsConverterFactory.create())
                                    addConverterFactory(zentarixNetworkSdk.converterFactory)
                                }
                        .build()

                return@let retrofit.create(CachingApi4ServiceBase::class.java)
            }

    /**
     * Client for the calls routed as public in this class: partner info, public camera info,
     * sign-up and password restore. It still carries the shared api4Interceptor.
     */
    private val publicAccessApi4: PublicAccessApi4ServiceBase =
            zentarixNetworkSdk.baseApiUrl.let { baseUrl ->
                val okHttpClient =
                        OkHttpClient()
                                .newBuilder()
                                .apply {
                                    addInterceptor(zentarixNetworkSdk.logInterceptor)
                                    connectTimeout(
                                            ZentarixNetworkSdk.TIMEOUT_INFO.first,
                                            ZentarixNetworkSdk.TIMEOUT_INFO.second
                                    )
                                    readTimeout(
                                            ZentarixNetworkSdk.TIMEOUT_INFO.first,
                                            ZentarixNetworkSdk.TIMEOUT_INFO.second
                                    )
                                }
                                .run {
                                    if (zentarixNetworkSdk.addStethoInterceptor) {
                                        addNetworkInterceptor(StethoInterceptor())
                                    }
                                    addInterceptor(api4Interceptor)
                                    build()
                                }

                val retrofit =
                        okHttpClient.let { client ->
                            Retrofit.Builder()
                                    .apply {
                                        client(client)
                                        baseUrl(baseUrl)
                                        addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
                                        addConverterFactory(ScalarsConverterFactory.create())
                                        addConverterFactory(zentarixNetworkSdk.converterFactory)
                                    }
                                    .build()
                        }

                retrofit.create(PublicAccessApi4ServiceBase::class.java)
            }

    // *** public access API ****

    fun getPartnerInfo(partnerId: String): NetworkCall<PartnerInfo> =
            publicAccessApi4.getPartnerInfo(partnerId)

    /**
     * Like the other camera methods, this parses the id with CameraId.parse and passes serverId()
     * and channel() as separate arguments; the public client is used instead of the authenticated
     * one.
     */
    fun getPublicCameraInfo(cameraId: String): NetworkCall<PublicCameraInfo> {
        val cameraIdOrigin = CameraId.parse(cameraId)

        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()

        return publicAccessApi4.getPublicCameraInfo(serverId, channel)
    }

    /**
     * Passing addAccessToken = false makes enqueueGetStreamUrl always take its immediate branch.
     * The URL is built with a null token and posted straight away, and no refresh is attempted
     * even if the stored token has expired.
     */
    fun requestPublicLiveStreamUrl(
            callback: CallStatusListener<VideoUrl?>,
            cameraId: String,
            imageQuality: ImageQuality,
            videoCodec: String,
            audioCodec: String
    ) {
        enqueueGetStreamUrl(
                callback = callback,
                isLiveMode = true,
                cameraId = cameraId,
                startTime = null,
                endTime = null,
                playbackRate = null,
                imageQuality = imageQuality,
                videoCodec = videoCodec,
                audioCodec = audioCodec,
                addAccessToken = false
        )
    }

    // *** streaming API ***
    fun requestLiveStreamUrl(
            callback: CallStatusListener<VideoUrl?>,
            cameraId: String,
            imageQuality: ImageQuality,
            videoCodec: String,
            audioCodec: String
    ) {
        // Live mode with the user's token. Start time, end time and playback rate are null because
        // a live stream has no time range.
        enqueueGetStreamUrl(
                callback = callback,
                isLiveMode = true,
                cameraId = cameraId,
                startTime = null,
                endTime = null,
                playbackRate = null,
                imageQuality = imageQuality,
                videoCodec = videoCodec,
                audioCodec = audioCodec,
                addAccessToken = true
        )
    }

    fun requestArchiveStreamUrl(
            callback: CallStatusListener<VideoUrl?>,
            cameraId: String,
            startTime: Date,
            endTime: Date,
            playbackRate: Int,
            imageQuality: ImageQuality,
            videoCodec: String,
            audioCodec: String
    ) {
        // Archive mode is the only caller that supplies a time range and playback rate;
        // doGetStreamUrl converts the Dates to whole seconds.
        enqueueGetStreamUrl(
                callback = callback,
                isLiveMode = false,
                cameraId = cameraId,
                startTime = startTime,
                endTime = endTime,
                playbackRate = playbackRate,
                imageQuality = imageQuality,
                videoCodec = videoCodec,
                audioCodec = audioCodec,
                addAccessToken = true
        )
    }

    /**
     * Produces a stream URL rather than fetching a stream. getStream is used only to assemble a
     * request whose URL is handed to the callback. Delivery happens either right away or after an
     * access-token refresh, depending on addAccessToken and whether the current token has expired.
     */
    private fun enqueueGetStreamUrl(
            callback: CallStatusListener<VideoUrl?>,
            isLiveMode: Boolean,
            cameraId: String,
            startTime: Date?,
            endTime: Date?,
            playbackRate: Int?,
            imageQuality: ImageQuality?,
            videoCodec: String?,
            audioCodec: String?,
            addAccessToken: Boolean
    ) {
        val cameraIdOrigin = CameraId.parse(cameraId)

        val serverId = cameraIdOrigin.serverId()

        val channel = cameraIdOrigin.channel()

        // This becomes the first argument of getStream and selects between the live and archive
        // variants.
        val mode = if (isLiveMode) "live" else "archive"

        // A local function, so the token and URL are read each time it is called. When it runs
        // after runWithFreshAccessToken, it picks up the refreshed token instead of the expired
        // one captured earlier.
        fun doGetStreamUrl(): String {
            // Milliseconds are divided by 1000 with integer truncation, so 90_500 ms becomes 90 s.
            // A null Date stays null, which is always the case for live mode.
            val (startTimeSeconds: Int?, endTimeSeconds: Int?) =
                    listOf(startTime, endTime).map { it?.time?.div(1000)?.toInt() }

            // If the SDK has no token, this is null. Even with addAccessToken = true, the URL is
            // then built with a null token.
            val accessToken = zentarixNetworkSdk.getAccessToken()?.id
            val authorizedAccessToken = if (addAccessToken) accessToken else null

            // Only the request's URL is used: the assembled request is read, and its URL string is
            // the result of this function.
            return streamingApi4
                    .getStream(
                            mode,
                            serverId,
                            channel,
                            startTimeSeconds,
                            endTimeSeconds,
                            playbackRate,
                            videoCodec,
                            audioCodec,
                            imageQuality,
                            authorizedAccessToken
                    )
                    .request()
                    .url()
                    .toString()
        }

        // Immediate path, taken when no token is wanted or the current token is still valid. The
        // URL is built with the current token and posted without waiting for any refresh.
        if (!addAccessToken || !zentarixNetworkSdk.isAccessTokenExpired) {
            callback.postValue(null, doGetStreamUrl().let { VideoUrl(url = it) })
            return
        }

        // Signals the prepared state to the listener before the asynchronous refresh starts, so
        // the caller knows a value or error will follow.
        callback.postPrepared(null)

        log.debug("update access token - before stream url request, on token expired")

        // Only isSuccessful is used from the refresh result; the first two lambda parameters are
        // ignored. On success the URL is rebuilt, so it carries the new token.
        zentarixNetworkSdk.runWithFreshAccessToken(false) { _, _, isSuccessful ->
            if (isSuccessful) {
                val videoUrl = doGetStreamUrl().let { VideoUrl(url = it) }
                log.debug("do enqueue after successful access token update")
                callback.postValue(null, videoUrl)
            } else {
                log.debug("do enqueue after access token update failed, error will be thrown natural way")
                // A failed refresh is reported with both arguments null, so the listener gets no
                // exception or response detail from this path.
                callback.postError(null, null)
            }
        }
    }

    // *** regular shared (interactive) API ***
    fun getSoundDetector(cameraId: String): NetworkCall<SoundDetector> {
        // Sensor and device-control methods, from here through moveCamera, go through
        // streamingApi4 and therefore through streamingBaseUrl, not baseApiUrl.
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.getSoundDetector(serverId, channel)
    }

    fun setSoundDetector(
            cameraId: String,
            sensitivity: SoundDetectorSensitivity
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // SOUND_DETECTOR_SENSITIVITY_0_PERCENT is sent as a disable call. Any other level goes to
        // setSoundDetector with the enum value itself.
        return if (sensitivity == SoundDetectorSensitivity.SOUND_DETECTOR_SENSITIVITY_0_PERCENT) {
            // zero sensitivity disables the sound detector
            streamingApi4.disableSoundDetector(serverId, channel)
        } else {
            streamingApi4.setSoundDetector(serverId, channel, sensitivity)
        }
    }

    fun getLed(cameraId: String): NetworkCall<Led> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.getLed(serverId, channel)
    }

    fun setLed(cameraId: String, value: Led): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The LED value is sent as its toString() text, which the scalars converter handles as a
        // String. IrLed, by contrast, is passed as the object itself.
        return streamingApi4.setLed(serverId, channel, value.toString())
    }

    fun getIrLed(cameraId: String): NetworkCall<IrLed> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.getIrLed(serverId, channel)
    }

    fun setIrLed(cameraId: String, value: IrLed): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The IrLed object is passed unconverted, so the registered converters decide how it is
        // serialized.
        return streamingApi4.setIrLed(serverId, channel, value)
    }

    fun getAirSensors(cameraId: String): NetworkCall<AirSensors> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.getAirSensors(serverId, channel)
    }

    fun disableAirSensorsAlerts(cameraId: String): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.disableAirSensorsAlerts(serverId, channel)
    }

    fun enableAirSensorsAlerts(
            cameraId: String,
            lower: Int,
            upper: Int
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // lower and upper are forwarded unchanged; this method does not check their order or
        // range.
        return streamingApi4.enableAirSensorsAlerts(serverId, channel, lower, upper)
    }

    fun getLullaby(cameraId: String): NetworkCall<Lullaby> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.getLullaby(serverId, channel)
    }

    fun disableLullaby(cameraId: String): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.disableLullaby(serverId, channel)
    }

    fun enableLullaby(
            cameraId: String,
            songIndex: LullabySong,
            volume: Int
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The LullabySong value and volume are forwarded as given; volume is not range-checked
        // here.
        return streamingApi4.enableLullaby(serverId, channel, songIndex, volume)
    }

    fun getMotionDetector(cameraId: String): NetworkCall<MotionDetector> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.getMotionDetector(serverId, channel)
    }

    fun setMotionDetector(
            cameraId: String,
            motionDetector: MotionDetector
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // When the detector is disabled, its x, y, width, height and sensitivity are ignored and
        // only the disable call is made.
        return if (motionDetector.isEnabled) {
            streamingApi4.setMotionDetector(
                    serverId,
                    channel,
                    motionDetector.x,
                    motionDetector.y,
                    motionDetector.width,
                    motionDetector.height,
                    motionDetector.sensitivity
            )
        } else {
            streamingApi4.disableMotionDetector(serverId, channel)
        }
    }

    fun getMicrophoneSensitivity(cameraId: String): NetworkCall<Int> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return streamingApi4.getMicrophoneSensitivity(serverId, channel)
    }

    fun setMicrophoneSensitivity(
            cameraId: String,
            sensitivity: Int
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The sensitivity integer is sent as given; no range check is made in this method.
        return streamingApi4.setMicrophoneSensitivity(serverId, channel, sensitivity)
    }

    fun moveCamera(
            cameraId: String,
            relativeZoom: Int?,
            moveDirection: String?
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // Either zoom or direction may be null and is forwarded as null, leaving the meaning of a
        // partial move to the endpoint.
        return streamingApi4.moveCamera(serverId, channel, relativeZoom, moveDirection)
    }

    // *** regular API ***

    fun getCameraGranteePermissions(cameraId: String): NetworkCall<List<GranteePermissions>> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // Account and camera-management calls, from here down, go through api4 on baseApiUrl, with
        // the exceptions routed to cachedApi4 or publicAccessApi4.
        return api4.getCameraGranteePermissions(serverId, channel)
    }

    fun shareCamera(
            cameraId: String,
            granteeName: String,
            permissions: List<CameraPermissionTypes>
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The endpoint takes a list of share requests; this wraps the single camera's request in a
        // one-element list.
        return api4.shareCamera(
                listOf(ShareCameraRequest(serverId, channel, granteeName, permissions))
        )
    }

    fun shareCameraAndInviteUser(
            cameraId: String,
            granteeName: String,
            permissions: List<CameraPermissionTypes>
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // granteeName is sent twice: once as a separate argument and once inside the share
        // request.
        return api4.shareCameraAndInviteUser(
                granteeName,
                listOf(ShareCameraRequest(serverId, channel, granteeName, permissions))
        )
    }

    fun getUser(): NetworkCall<User> = api4.getUser()

    fun signUpUser(
            login: String,
            password: String,
            appKey: String? = null,
            lang: String? = null,
            accountType: String? = null
    ): NetworkCall<RegisteredUser> {
        // HttpUrl.Builder is used only for its query encoding. scheme and host are needed for
        // build() to succeed, but only encodedQuery() is kept. For login "a b", password "x&y" and
        // null optionals, the result is login=a%20b&password=x%26y.
        val formBody =
                HttpUrl.Builder()
                        .scheme("https")
                        .host("example.com")
                        .apply {
                            // mapOf keeps insertion order, so parameters appear in the body in
                            // this order: login, password, appKey, lang, accountType.
                            val paramsMap =
                                    mapOf(
                                            "login" to login,
                                            "password" to password,
                                            "appKey" to appKey,
                                            "lang" to lang,
                                            "accountType" to accountType
                                    )

                            paramsMap.forEach { (key, value) ->
                                if (value == null) {
                                    // Acts as continue: null optional values are left out of the
                                    // body entirely, rather than sent as empty parameters.
                                    return@forEach
                                }
                                addQueryParameter(key, value)
                            }
                        }
                        .build()
                        .encodedQuery()
                        .orEmpty()

        // The encoded query string becomes a form-urlencoded body with that content type, so
        // credentials travel in the body, not in the URL.
        val queryBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), formBody)

        // Sign-up and password restore go through the public client, because no user session
        // exists yet.
        return publicAccessApi4.signUpUser(queryBody)
    }

    fun updateUserFields(fields: Map<String, Any>): NetworkCall<Void> {
        // The map is passed through as is; its serialization is left to the registered converters.
        return api4.updateUserFields(fields)
    }

    fun restorePassword(login: String): NetworkCall<Void> {
        return publicAccessApi4.restorePassword(login)
    }

    @JvmOverloads
    fun getCameraModel(
            vendorId: String,
            modelId: String,
            purpose: String = WIZARD_PURPOSE
    ): NetworkCall<CameraModel> = cachedApi4.getCameraModel(vendorId, modelId, purpose)

    /**
     * Also served by the caching client. By default models are not included and WIZARD_PURPOSE is
     * sent.
     */
    @JvmOverloads
    fun getCameraVendors(
            includeModels: Boolean = false,
            purpose: String = WIZARD_PURPOSE
    ): NetworkCall<List<CameraVendor>> = cachedApi4.getCameraVendors(includeModels, purpose)

    /**
     * timeoutInSeconds defaults to 600, which is ten minutes. The optional device id type, device
     * id and timezone default to null.
     */
    @JvmOverloads
    fun createServer(
            name: String,
            deviceIdType: String? = null,
            deviceId: String? = null,
            timeoutInSeconds: Int? = 600,
            timezone: String? = null
    ): NetworkCall<AttachmentToken> =
            api4.createServer(name, deviceIdType, deviceId, timeoutInSeconds, timezone)

    /**
     * Returns the servers list as declared by the interface; each Server entry is whatever the
     * converter produces.
     */
    fun getCameras(): NetworkCall<List<Server>> = api4.getCameras()

    fun renameCamera(
            cameraId: String,
            name: String
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The new name is sent for one channel of the server parsed from cameraId.
        return api4.renameCamera(serverId, channel, name)
    }

    /**
     * When isEmbedded is true, the server-wide endpoint is used and the parsed channel is ignored.
     * The Boolean is sent as "on" or "off".
     */
    fun enablesAlertsForCamera(
            cameraId: String,
            isEmbedded: Boolean,
            value: Boolean
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        val state = if (value) "on" else "off"
        return if (isEmbedded) {
            api4.setAlertsModeForServer(serverId, state)
        } else {
            api4.setAlertsModeForCamera(serverId, channel, state)
        }
    }

    fun muteAlertsTemporaryForCamera(
            cameraId: String,
            isEmbedded: Boolean,
            period: Long
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The Long period is narrowed to Int by LongConversions.toInt before it is sent, for both
        // the server and the camera endpoint.
        val muteMinutes = period.let(LongConversions::toInt)
        return if (isEmbedded) {
            api4.muteAlertsTemporaryForServer(serverId, muteMinutes)
        } else {
            api4.muteAlertsTemporaryForCamera(serverId, channel, muteMinutes)
        }
    }

    fun removeTemporaryAlertsMuteForCamera(
            cameraId: String,
            isEmbedded: Boolean
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // Same isEmbedded split as the mute call: server-level removal ignores the channel.
        return if (isEmbedded) {
            api4.removeTemporaryAlertsMuteForServer(serverId)
        } else {
            api4.removeTemporaryAlertsMuteForCamera(serverId, channel)
        }
    }

    fun muteAlertsTemporaryGlobally(period: Long): NetworkCall<Void> {
        // The global mute uses the same Long-to-Int narrowing as the per-camera mute.
        return api4.muteAlertsTemporaryGlobally(period.let(LongConversions::toInt))
    }

    fun removeTemporaryAlertsMuteGlobally(): NetworkCall<Void> {
        // Removes the global temporary mute; it takes no camera id or period.
        return api4.removeTemporaryAlertsMuteGlobally()
    }

    fun imitateCameraOfflineTemporary(
            cameraId: String,
            isEmbedded: Boolean,
            period: Long,
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // Narrowed with LongConversions.toInt just like the mute period, then sent to the
        // server-level or channel-level endpoint chosen by isEmbedded.
        val offlineMinutes = period.let(LongConversions::toInt)
        return if (isEmbedded) {
            api4.imitateServerOfflineTemporary(serverId, offlineMinutes)
        } else {
            api4.imitateCameraOfflineTemporary(serverId, channel, offlineMinutes)
        }
    }

    fun stopImitateCameraOfflineTemporary(
            cameraId: String,
            isEmbedded: Boolean
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // Ends the simulated offline period, at server level when isEmbedded is true and at
        // channel level otherwise.
        return if (isEmbedded) {
            api4.stopImitateServerOfflineTemporary(serverId)
        } else {
            api4.stopImitateCameraOfflineTemporary(serverId, channel)
        }
    }

    fun imitateCameraOnlineMode(
            cameraId: String,
            isEmbedded: Boolean,
            value: Boolean
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // Same on/off mapping as enablesAlertsForCamera; isEmbedded again selects the server
        // endpoint and drops the channel.
        val state = if (value) "on" else "off"
        return if (isEmbedded) {
            api4.imitateServerOnlineMode(serverId, state)
        } else {
            api4.imitateCameraOnlineMode(serverId, channel, state)
        }
    }

    fun muteCameraMicrophone(
            cameraId: String,
            value: Boolean
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The Boolean is passed directly, without the "on"/"off" text used by the alert and
        // online-mode calls.
        return api4.muteCameraMicrophone(serverId, channel, value)
    }

    fun enableVideoPreviewForCamera(
            cameraId: String,
            value: Boolean
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The flag is wrapped in a request object, so it is sent as a converted body rather than
        // as a bare value.
        return api4.enableVideoPreviewForCamera(
                serverId,
                channel,
                EnableVideoPreviewForCameraRequest(value)
        )
    }

    fun enableVideoPreviewGlobally(value: Boolean): NetworkCall<Void> {
        // The global variant passes the Boolean directly, without the wrapper used per camera.
        return api4.enableVideoPreviewGlobally(value)
    }

    fun markCameraRotated(
            cameraId: String,
            angle: Int
    ): NetworkCall<Void> {
        // Only 0 and 180 are accepted. For example, 90 makes require throw
        // IllegalArgumentException with the message below, before any request is built.
        require(angle == 0 || angle == 180) {
            "'angle' param must be in degrees, only allowed values are 0 and 180. Received $angle"
        }

        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // For the two accepted values the remainder leaves the angle unchanged: 0 % 360 is 0 and
        // 180 % 360 is 180.
        return api4.rotateCamera(serverId, channel, angle % 360)
    }

    fun getNotificationChannels(cameraId: String): NetworkCall<NotificationChannels> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        return api4.getNotificationChannels(serverId, channel)
    }

    fun setNotificationChannels(
            cameraId: String,
            value: NotificationChannels
    ): NetworkCall<Void> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // The channels are serialized by hand into JSON array text of their toString() values. Two
        // channels whose strings are a and b become ["a","b"], and an empty collection becomes [].
        val list =
                JsonArray(value.size).let { array ->
                    value.forEach { notificationChannel ->
                        array.add(notificationChannel.toString())
                    }

                    return@let array.toString()
                }

        // The JSON text is sent as a String, which the scalars converter handles.
        return api4.setNotificationChannels(serverId, channel, list)
    }

    fun getAccountTariffsList(cameraId: String): NetworkCall<AccountTariffs> {
        val cameraIdOrigin = CameraId.parse(cameraId)
        val serverId = cameraIdOrigin.serverId()
        val channel = cameraIdOrigin.channel()
        // Tariffs are looked up per camera, so the id is parsed like the other camera calls.
        return api4.getAccountTariffsList(serverId, channel)
    }

    // *** shared events API ***

    fun getSharedEvent(token: String): NetworkCall<SharedEvent> = api4.getSharedEvent(token)

    /**
     * Returns the shared events list directly from the regular client.
     */
    fun getSharedEvents(): NetworkCall<List<SharedEvent>> = api4.getSharedEvents()

    /**
     * name and description are optional and default to null for both Kotlin and Java callers.
     */
    @JvmOverloads
    fun shareEvent(
            eventId: String,
            name: String? = null,
            description: String? = null
    ): NetworkCall<SharedEvent> = api4.shareEvent(eventId, name, description)

    /**
     * Takes the share token, not the event id passed to shareEvent.
     */
    fun unshareEvent(token: String): NetworkCall<Void> = api4.unshareEvent(token)

    // *** special offers API ****

    fun respondSpecialOffers(offer: String, accept: Boolean): NetworkCall<Void> =
            api4.respondSpecialOffers(offer, accept)
}
