/*
 * Keeps the token in a volatile field and a NetworkServicesHolder rebuilt for each token, so the
 * service getters always return services for the current token. Tokens change through
 * assignAccessToken (silent), setAccessToken, the login listener and the refresh callback; the
 * last three also notify accessTokenObservable. runWithFreshAccessToken merges concurrent refresh
 * requests into one call through refreshCallbacks. The companion keeps the most recently built
 * instance and the shared gson used by every converter and by toJson and fromJson.
 */
package com.zentarix.sdk.network.service

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.GranteePermissions
import com.zentarix.sdk.network.data.v4.NotificationChannels
import com.zentarix.sdk.network.data.v4.SharedEvent
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v5.ArchiveDateRangeResponseItem
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.data.v5.RecordingDayScheduleInterval
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.TariffsCamerasList
import com.zentarix.sdk.network.data.v5.TariffsList
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.AccessTokenHolder
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusObservable
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallAdapterFactory
import com.zentarix.sdk.network.serialization.AccessTokenDeserializer
import com.zentarix.sdk.network.serialization.AccessTokenHolderDeserializer
import com.zentarix.sdk.network.serialization.ArchiveDateRangeResponseItemDeserializer
import com.zentarix.sdk.network.serialization.ArchiveRecordListDeserializer
import com.zentarix.sdk.network.serialization.DateDeserializer
import com.zentarix.sdk.network.serialization.DateSerializer
import com.zentarix.sdk.network.serialization.DayRecordingScheduleIntervalSerializer
import com.zentarix.sdk.network.serialization.GranteePermissionsDeserializer
import com.zentarix.sdk.network.serialization.NotificationChannelsDeserializer
import com.zentarix.sdk.network.serialization.ObjectedArrayTypeAdapterFactory
import com.zentarix.sdk.network.serialization.RecordingScheduleSerializer
import com.zentarix.sdk.network.serialization.SdkResponseTypeAdapterFactory
import com.zentarix.sdk.network.serialization.SharedEventDeserializer
import com.zentarix.sdk.network.serialization.TariffsCamerasDeserializer
import com.zentarix.sdk.network.serialization.TariffsDeserializer
import com.zentarix.sdk.network.serialization.V4UserDeserializer
import com.zentarix.sdk.network.service.firebase.FirebaseService
import com.zentarix.sdk.network.service.secretkeeper.NetworkSecretStringMapper
import com.zentarix.sdk.network.service.v4.Api4Service
import com.zentarix.sdk.network.service.v5.Api5Service
import com.zentarix.sdk.network.service.v5.idam.IdamService
import com.zentarix.sdk.network.service.v5.publicaccess.PublicAccessApi5Service
import com.zentarix.sdk.network.utils.CallsTimeoutHandler
import logging.Logger
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import secret.SecretKeeper
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The entry point of the SDK: it holds the access token and the services built for it, logs in,
 * refreshes the token, and gives the JSON setup every service shares. One instance is current at a
 * time (getInstance); the app builds a new one when the hosts change and passes the old one in.
 */
class ZentarixNetworkSdk(
    accessToken: AccessToken?,
    val baseApiUrl: String,
    val streamingBaseUrl: String,
    val releaseRegistryUrl: String,
    val publicApi5Url: String?,
    internal val authClientId: String,
    internal val authClientSecret: String,
    internal val clientVersion: String,
    internal val clientInfo: ClientInfo,
    val timeout: Long,
    val updateAccessTokenBeforeRequest: Boolean,
    val updateAccessTokenOnAuthError: Boolean,
    val maxRetriesAllowed: Int,
    val isRequestSigningEnabled: Boolean,
    private val log: Logger,
    previousSdk: ZentarixNetworkSdk?,
    val addStethoInterceptor: Boolean,
    val cacheRootDirectory: File?,
    httpLogLevel: HttpLogLevel,
    val verboseLogging: Boolean,
) {

    /**
     * Authorization of a service built by serviceBuilder; a given token replaces the SDK's own.
     */
    class AuthorizationAttributes(val accessToken: AccessToken? = null)

    /**
     * The partner the public API v5 signs users up under; the app asks for the same one elsewhere.
     */
    internal val partnerId: String = DEFAULT_PARTNER_ID

    /**
     * Volatile, so a token set by login or refresh on one thread is seen by request threads
     * without a lock.
     */
    @Volatile
    private var currentAccessToken: AccessToken? = accessToken

    /**
     * Masks the password and the token values in what the SDK logs.
     */
    private val secretKeeper = NetworkSecretStringMapper(accessToken)

    /**
     * Every log line goes through secretKeeper.map, which masks the values it knows.
     * assignAccessToken teaches it each new token.
     */
    val logInterceptor: Interceptor = HttpLoggingInterceptor { message -> log.log(secretKeeper.map(message)) }.apply {
        // Maps the SDK's log level one to one onto OkHttp's. BODY logs full bodies, still through
        // the masker.
        level = when (httpLogLevel) {
            HttpLogLevel.NONE -> HttpLoggingInterceptor.Level.NONE
            HttpLogLevel.BASIC -> HttpLoggingInterceptor.Level.BASIC
            HttpLogLevel.HEADERS -> HttpLoggingInterceptor.Level.HEADERS
            HttpLogLevel.BODY -> HttpLoggingInterceptor.Level.BODY
        }
    }

    /**
     * Given to every Retrofit this instance builds, so each NetworkCall is tied to this SDK.
     */
    val networkCallAdapterFactory: CallAdapter.Factory = NetworkCallAdapterFactory(this, log)

    /**
     * Service bodies get the same custom adapters as toJson and fromJson because both use
     * defaultGson.
     */
    val converterFactory: Converter.Factory = GsonConverterFactory.create(defaultGson)

    /**
     * Built from the constructor's timeout. The OkHttp client timeouts come from TIMEOUT_INFO
     * instead.
     */
    val callsTimeoutHandler = CallsTimeoutHandler(timeout)

    /**
     * Sees every status of every call of this SDK before the call's own listener does.
     */
    val globalCallObservable = CallStatusObservable<Any>(log)

    /**
     * Told of every token change: login, refresh, a token set from outside, and clear.
     */
    private val accessTokenObservable = CallStatusObservable<AccessToken>(log)

    /**
     * Disk caches by key, guarded by synchronizing on this map in getOrCreateCache.
     */
    private val caches = mutableMapOf<String, Cache>()

    /**
     * Callbacks of runWithFreshAccessToken waiting for the running refresh. A non-empty list means
     * a refresh is in progress. Guarded by synchronizing on the list itself.
     */
    private val refreshCallbacks = mutableListOf<(AccessToken?, NetworkError?, Boolean) -> Unit>()

    /**
     * Replaced by assignAccessToken for each token. Volatile, so getters on other threads see the
     * new holder.
     */
    @Volatile
    private var services = NetworkServicesHolder(this, currentAccessToken, authClientId, partnerId, clientVersion, clientInfo, log)

    init {
        // The token listeners still on the previous instance follow to this one; the caller moves
        // the ones it subscribed itself, and the previous instance keeps its token.
        previousSdk?.let { previous ->
            log.log("ZentarixNetworkSdk replaces $previous")
            // Each listener is unsubscribed from the previous instance before it subscribes here,
            // so it is not told twice.
            previous.accessTokenObservable.callbacks.forEach { listener ->
                previous.unsubscribe(listener)
                subscribe(listener)
            }
        }
        // This becomes the instance getInstance returns, replacing any earlier one.
        instance = this
    }

    /**
     * The JvmName keeps this getter from clashing on the JVM with getAccessToken, which returns
     * the same value.
     */
    val accessToken: AccessToken?
        @JvmName("accessToken")
        get() = currentAccessToken

    fun getAccessToken(): AccessToken? = currentAccessToken

    /**
     * Sets a token got elsewhere (2FA, OTP, a cloned token) and tells the listeners as a login
     * would.
     */
    fun setAccessToken(accessToken: AccessToken?) {
        // The token and services change first, so listeners already find the new token in
        // accessToken.
        assignAccessToken(accessToken)
        // The call is null because no NetworkCall produced this token. A null token also reaches
        // the listeners as SUCCEEDED.
        accessTokenObservable.innerListener.onChanged(null, CallStatusListener.CallStatus.SUCCEEDED, accessToken, null)
    }

    /**
     * Sets the token and rebuilds the services for it, without telling the listeners.
     */
    fun assignAccessToken(accessToken: AccessToken?) {
        // A null token leaves the masker as it was, so earlier token values stay masked in logs.
        currentAccessToken = accessToken
        accessToken?.let(secretKeeper::onNewAccessToken)
        // A new holder is built on every call, even for the same token. The old holder is dropped.
        services = NetworkServicesHolder(this, accessToken, authClientId, partnerId, clientVersion, clientInfo, log)
    }

    /**
     * Returns the masker that filters this SDK's HTTP logs.
     */
    fun getSecretKeeper(): SecretKeeper? = secretKeeper

    fun hasAccessToken(): Boolean = currentAccessToken != null

    /**
     * The token id, or "" without a token.
     */
    val accessTokenId: String
        get() = currentAccessToken?.id ?: ""

    /**
     * False when there is no token, so check hasAccessToken separately.
     */
    val isAccessTokenExpired: Boolean
        get() = currentAccessToken?.isExpired ?: false

    /**
     * Forgets the token (logout); the listeners get SUCCEEDED with no token.
     */
    fun clear() {
        // Goes through setAccessToken, so the services are rebuilt without a token and the
        // listeners are told. No network call is made.
        setAccessToken(null)
    }

    /**
     * The JvmName keeps this getter from clashing with getApi4Service. Both read the holder
     * current at the time of the call.
     */
    val api4Service: Api4Service
        @JvmName("api4Service")
        get() = services.api4

    fun getApi4Service(): Api4Service = services.api4

    /**
     * Null without a token.
     */
    val api5Service: Api5Service?
        @JvmName("api5Service")
        get() = services.api5

    /**
     * The holder is read again on each call; a token change brings a new holder.
     */
    fun getApi5Service(): Api5Service? = services.api5

    /**
     * Null when the SDK has no public API v5 URL.
     */
    val publicApi5Service: PublicAccessApi5Service?
        @JvmName("publicApi5Service")
        get() = services.publicApi5Service

    fun getPublicApi5Service(): PublicAccessApi5Service? = services.publicApi5Service

    /**
     * Never null, unlike api5Service.
     */
    fun getIdamService(): IdamService = services.idamService

    /**
     * The clouds the app may work with, from the release registry.
     */
    val customerClouds: NetworkCall<List<CloudInfo>>
        get() = services.customerCloudsService.getCustomerClouds()

    /**
     * Each call makes a new FirebaseService bound to this SDK and the given key.
     */
    fun createFirebaseService(authKey: String) = FirebaseService(this, authKey)

    /**
     * Each call returns a fresh builder, so options set on one never reach another.
     */
    internal fun serviceBuilder(baseUrl: String): ServiceBuilder = RetrofitServiceBuilder(this, baseUrl)

    /**
     * Listeners subscribed here move to the next SDK built with this one as previousSdk.
     */
    fun subscribe(listener: CallStatusListener<AccessToken>) = accessTokenObservable.subscribe(listener)

    fun unsubscribe(listener: CallStatusListener<AccessToken>) = accessTokenObservable.unsubscribe(listener)

    /**
     * Logs in by password. The listeners get the outcome; the call is returned so it can be
     * canceled.
     */
    fun requestAccessToken(login: String, password: String): NetworkCall<AccessToken> =
        services.authService.requestAccessToken(login, password).also { it.enqueue(loginListener) }

    /**
     * Logs in by the code of the web login page.
     */
    fun requestAccessTokenByCode(code: String, redirectUri: String): NetworkCall<AccessToken> =
        services.authService.requestAccessTokenByCode(code, redirectUri).also { it.enqueue(loginListener) }

    /**
     * Shared by both login calls. On SUCCEEDED it stores value before telling the listeners, so
     * they find it in accessToken. Every other status is passed on without touching the token.
     */
    private val loginListener = object : CallStatusListener<AccessToken> {
        override fun onChanged(call: NetworkCall<AccessToken>?, status: CallStatusListener.CallStatus, value: AccessToken?, error: NetworkError?) {
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                assignAccessToken(value)
            }
            accessTokenObservable.innerListener.onChanged(call, status, value, error)
        }
    }

    /**
     * Calls back with a token that has not expired: at once when the current one is still valid
     * (unless refreshOnly), else after a refresh by the refresh token. Calls that come while a
     * refresh runs wait for it.
     */
    fun runWithFreshAccessToken(refreshOnly: Boolean, callback: (AccessToken?, NetworkError?, Boolean) -> Unit) {
        // Read once, so the checks and the refresh use the same token even if another thread sets
        // a new one.
        val token = currentAccessToken
        // If refreshOnly is false and the token has not expired, the callback runs at once on the
        // caller's thread with true and no error.
        if (!refreshOnly && token != null && !token.isExpired) {
            callback(token, null, true)
            return
        }
        val refreshToken = token?.refreshToken
        // With no token or no refresh token, the callback gets false with no error and no call is
        // made.
        if (refreshToken == null) {
            callback(null, null, false)
            return
        }
        // The first caller adds itself and starts the refresh. Later callers only add themselves
        // and return, and they are called when that refresh ends.
        synchronized(refreshCallbacks) {
            refreshCallbacks.add(callback)
            if (refreshCallbacks.size > 1) return
        }
        services.authService.refreshAccessToken(refreshToken).enqueue(object : CallStatusListener<AccessToken> {
            override fun onChanged(call: NetworkCall<AccessToken>?, status: CallStatusListener.CallStatus, value: AccessToken?, error: NetworkError?) {
                // Progress statuses are ignored; only a completed status ends the refresh.
                if (!status.isCompleted()) return
                // SUCCEEDED with no token counts as a failure, so the current token is kept.
                val isSuccess = status == CallStatusListener.CallStatus.SUCCEEDED && value != null
                if (isSuccess) {
                    assignAccessToken(value)
                }
                // Listeners hear the outcome, failures included, before the waiting callbacks run.
                accessTokenObservable.innerListener.onChanged(call, status, value, error)
                // The list is copied and cleared under the lock, so a call arriving now starts a
                // new refresh instead of joining one that has ended. The callbacks then run
                // outside the lock.
                val waiting = synchronized(refreshCallbacks) {
                    refreshCallbacks.toList().also { refreshCallbacks.clear() }
                }
                // Each waiting callback gets the new token or null, the error and the success
                // flag. Three callers waiting on one refresh all get the same result.
                waiting.forEach { it(value, error, isSuccess) }
            }
        })
    }

    /**
     * An OkHttp disk cache under cacheRootDirectory, one per key.
     */
    fun getOrCreateCache(key: String): Cache = synchronized(caches) {
        // The same key always returns the same Cache object. RetrofitServiceBuilder calls this
        // only when cacheRootDirectory is set.
        caches.getOrPut(key) { Cache(File(cacheRootDirectory, key), CACHE_SIZE_BYTES) }
    }

    companion object {
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes per cache.
         */
        private const val CACHE_SIZE_BYTES = 10L * 1024 * 1024

        /**
         * Every instance uses this partnerId.
         */
        private const val DEFAULT_PARTNER_ID = "zentarix"

        /**
         * Connect and read timeout of every client: an amount and its unit.
         */
        @JvmField
        val TIMEOUT_INFO: Pair<Long, TimeUnit> = Pair(30L, TimeUnit.SECONDS)

        /**
         * The client timeout times n, in milliseconds.
         */
        @JvmStatic
        fun modifiedTimeout(n: Int): Long = TIMEOUT_INFO.second.toMillis(TIMEOUT_INFO.first) * n

        /**
         * Volatile, so getInstance on any thread sees the latest instance. It is written only in
         * init.
         */
        @Volatile
        private var instance: ZentarixNetworkSdk? = null

        /**
         * The SDK built last.
         */
        @JvmStatic
        fun getInstance(): ZentarixNetworkSdk = instance ?: throw IllegalStateException("ZentarixNetworkSdk is not built yet")

        /**
         * The gson of every service and of the app's caches. The SdkResponseTypeAdapterFactory
         * goes last, so it unwraps the v4/v5 envelope before the type's own adapter reads it.
         */
        @get:JvmName("defaultGson")
        @JvmStatic
        val defaultGson: Gson by lazy {
            // registerTypeAdapter binds exactly the class named, while
            // registerTypeHierarchyAdapter lets RecordingScheduleSerializer serve subclasses of
            // RecordingSchedule too. The lazy block builds this once on first use, and every
            // instance shares it.
            GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateDeserializer())
                .registerTypeAdapter(Date::class.java, DateSerializer())
                .registerTypeAdapter(AccessToken::class.java, AccessTokenDeserializer())
                .registerTypeAdapter(AccessTokenHolder::class.java, AccessTokenHolderDeserializer())
                .registerTypeAdapter(ArchiveRecordsList::class.java, ArchiveRecordListDeserializer())
                .registerTypeAdapter(ArchiveDateRangeResponseItem::class.java, ArchiveDateRangeResponseItemDeserializer())
                .registerTypeAdapter(RecordingDayScheduleInterval::class.java, DayRecordingScheduleIntervalSerializer())
                .registerTypeHierarchyAdapter(RecordingSchedule::class.java, RecordingScheduleSerializer())
                .registerTypeAdapter(GranteePermissions::class.java, GranteePermissionsDeserializer())
                .registerTypeAdapter(NotificationChannels::class.java, NotificationChannelsDeserializer())
                .registerTypeAdapter(SharedEvent::class.java, SharedEventDeserializer())
                .registerTypeAdapter(TariffsList::class.java, TariffsDeserializer())
                .registerTypeAdapter(TariffsCamerasList::class.java, TariffsCamerasDeserializer())
                .registerTypeAdapter(User::class.java, V4UserDeserializer())
                .registerTypeAdapterFactory(ObjectedArrayTypeAdapterFactory())
                .registerTypeAdapterFactory(SdkResponseTypeAdapterFactory())
                .create()
        }

        @JvmStatic
        fun getDefaultGson(): Gson = defaultGson

        /**
         * A null json gives null, as Gson does for a null string.
         */
        @JvmStatic
        fun <T> fromJson(json: String?, type: Class<T>): T? = defaultGson.fromJson(json, type)

        /**
         * A null value gives the JSON text "null".
         */
        @JvmStatic
        fun toJson(value: Any?): String = defaultGson.toJson(value)
    }
}
