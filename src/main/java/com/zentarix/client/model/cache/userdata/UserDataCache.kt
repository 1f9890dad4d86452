/*
 * Gathers the client's per-user and per-device stored settings behind one object. Each property or
 * method forwards to one of fourteen small caches, all built from the same application context.
 * Most accessors are plain pass-throughs, and nothing is held here besides the caches and one
 * random id, so every read and write goes straight to a backing cache. The object's own logic is
 * limited to three things: a login change drops caches tied to the previous user, clearAll wipes a
 * fixed subset of caches, and usage-time writes are keyed by the login together with a
 * per-instance random id.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.common.AppUserCredentials
import com.zentarix.client.common.CredentialsEditor
import com.zentarix.client.common.SecureTagged
import com.zentarix.client.common.UsageTimeTracker
import com.zentarix.client.model.CameraContext
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.client.ui.cameras.CameraListMode
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.CloudInfo
import org.koin.core.component.KoinComponent
import app.preview.EventPreviewParams
import java.util.UUID

class UserDataCache(applicationContext: Context) : KoinComponent, UsageTimeTracker, CredentialsEditor, SecureTagged {
    private val accessTokenCache = AccessTokenCache(applicationContext)
    private val appInformationCache = AppInformationCache(applicationContext)
    private val camerasRosterCache = CamerasRosterCache(applicationContext)
    private val credentialsCache = CredentialsCache(applicationContext)
    private val notificationsCountCache = NotificationsCountCache(applicationContext)
    private val currentCameraCache = CurrentCameraCache(applicationContext)
    private val playerCache = PlayerCache(applicationContext)
    private val fcmCache = FcmCache(applicationContext)
    private val debugCache = DebugDataCache(applicationContext)
    private val passcodeCache = PasscodeCache(applicationContext)
    /**
     * Exposed directly instead of through wrapper members, so callers use this cache's own API.
     * clearAll still clears it along with the others.
     */
    val faceRecognitionCache = FaceRecognitionCache(applicationContext)
    private val deviceIdCache = DeviceIdCache(applicationContext)
    /**
     * Also public and used directly by callers. It is included in clearAll, but setLogin does not
     * clear it.
     */
    val camerasLocalCache = CamerasLocalCache(applicationContext)
    private val migrationsCache = MigrationsCache(applicationContext)

    /**
     * Generated anew for each UserDataCache instance. It is passed alongside the login to every
     * usage-time read and write in credentialsCache.
     */
    private val appInstanceUid = UUID.randomUUID().toString()

    var isTutorialShown: Boolean
        get() = appInformationCache.isTutorialShown()
        set(value) {
            appInformationCache.setTutorialShown(value)
        }

    var isEventsInCardViewMode: Boolean
        get() = appInformationCache.isEventsInCardViewMode()
        set(value) {
            appInformationCache.setEventsInCardViewMode(value)
        }

    val isEventsCardViewFlagPresent: Boolean
        get() = appInformationCache.isEventsInCardViewModeFlagPresent()

    var camerasDisplayMode: CameraListMode
        get() = appInformationCache.getCamerasDisplayMode()
        set(value) {
            appInformationCache.setCamerasDisplayMode(value)
        }
    var wasLoginEverPerformed: Boolean
        get() = appInformationCache.isUserEverLoggedIn()
        set(value) {
            appInformationCache.setUserEverLoggedIn(value)
        }
    var wasUserEverLoggedInMigrationMade: Boolean
        get() = migrationsCache.wasUserEverLoggedInMigrationMade()
        set(value) {
            migrationsCache.setUserEverLoggedInMigrationMade(value)
        }
    var isReadContactsPermissionRequested: Boolean
        get() = appInformationCache.isReadContactsPermissionRequested()
        set(value) {
            appInformationCache.setReadContactsPermissionRequested(value)
        }
    var isPilotMessageShown: Boolean
        get() = appInformationCache.isPilotMessageShown()
        set(value) {
            appInformationCache.setPilotMessageShow(value)
        }
    var cloudInfo: CloudInfo?
        get() = appInformationCache.getCloudInfo()
        set(value) {
            appInformationCache.updateCloudInfo(value)
        }

    var debugEventsConfig: EventPreviewParams?
        get() {
            return debugCache.eventsConfig()
        }
        set(value) {
            debugCache.updateEventsConfig(value)
        }

    fun markNewFeaturesShowed() {
        appInformationCache.markNewFeaturesShowed()
    }

    fun getEmailConfirmationMessageShownTime(userId: String): Long {
        return appInformationCache.getEmailConfirmationMessageShownTime(userId)
    }

    fun setEmailConfirmationMessageShownTime(time: Long, userId: String) {
        appInformationCache.setEmailConfirmationMessageShownTime(time, userId)
    }

    fun needToShowNewFeatures(): Boolean {
        return appInformationCache.needToShowNewFeatures()
    }

    fun needToShowNewFeature(featureName: String): Boolean {
        return appInformationCache.needToShowNewFeature(featureName)
    }

    val notificationsCount: Int
        get() = notificationsCountCache.getAll()

    fun getNotificationsCount(eventType: Int): Int {
        return notificationsCountCache.get(eventType)
    }

    val lastNotificationTime: Long
        get() = fcmCache.getLastNotificationtime()

    val lastAppUsageTime: Long?
        get() = credentialsCache.getLastAppUsageTime(appInstanceUid, login)

    fun clearNotificationsCount() {
        notificationsCountCache.clear()
    }

    fun setNotificationsCount(value: Int, eventType: Int) {
        notificationsCountCache.update(value, eventType)
    }

    fun updateLastNotificationTime() {
        fcmCache.updateLastNotificationtime()
    }

    var lastRegisteredFcmToken: String?
        get() = fcmCache.getFcmToken()
        set(value) {
            fcmCache.setFcmToken(value)
        }

    var doesUserEverChangedDisplayMode: Boolean
        get() {
            return appInformationCache.doesUserEverChangedDisplayMode()
        }
        set(value) {
            appInformationCache.setUserEverChangedDisplayMode(value)
        }

    var currentCameraContext: CameraContext?
        get() = currentCameraCache.get()
        set(value) {
            // Assigning null is ignored, so this property cannot clear the stored camera context;
            // only clearAll does that.
            value?.let { value1: CameraContext ->
                currentCameraCache.update(value1)
            }
        }

    var isPtzHelpShowed: Boolean
        get() = playerCache.get()
        set(value) {
            playerCache.update(value)
        }

    var lastTokenRefreshMillis: Long
        get() = debugCache.tokenRefreshMillis
        set(value) {
            debugCache.tokenRefreshMillis = value
        }

    var debugEmailBanner: Boolean
        get() = debugCache.debugEmailBanner
        set(value) {
            debugCache.debugEmailBanner = value
        }

    var useRandomUid: Boolean
        get() = debugCache.getIsUidRandom()
        set(value) {
            debugCache.setRandomUid(value)
        }

    /**
     * Always wraps the stored token in a new AppUserCredentials, so this never returns null even
     * when no token is stored.
     */
    override fun getCredentials(): AppUserCredentials? = AppUserCredentials(accessTokenCache.get())

    override fun setCredentials(credentials: AppUserCredentials?) {
        // Only the access token is kept; any other data carried by credentials is dropped. Passing
        // null credentials stores a null token.
        accessTokenCache.set(credentials?.accessToken)
    }

    var camerasRoster: List<Server>?
        get() = camerasRosterCache.get()
        set(rawCamerasRoster) {
            // A null roster is ignored and the previous one stays in place. The roster is cleared
            // only by setLogin with a different login or by clearAll.
            rawCamerasRoster?.also { rawCamerasRoster2: List<Server> ->
                camerasRosterCache.update(rawCamerasRoster2)
            }
        }

    val login: String?
        get() = credentialsCache.getLogin()

    fun setLogin(login: String) {
        // Data cached for another user is dropped when the login changes
        if (this.login != login) {
            listOf<CacheBase>(
                camerasRosterCache,
                notificationsCountCache
            ).forEach { it.clear() }
        }
        // Written after the check, because the check needs the previous login still in place.
        credentialsCache.setLogin(login)
    }

    /**
     * Clears ten of the fourteen caches. The player, passcode, device id and migrations caches
     * keep their data, so PINs, biometric flags, the PTZ help flag and the device id survive this
     * call.
     */
    fun clearAll() {
        listOf<CacheBase>(
            accessTokenCache,
            camerasRosterCache,
            credentialsCache,
            notificationsCountCache,
            appInformationCache,
            currentCameraCache,
            camerasLocalCache,
            fcmCache,
            debugCache,
            faceRecognitionCache
        ).forEach { it.clear() }
    }

    fun isPinBiometricEnabled(userEmail: String?): Boolean {
        return passcodeCache.isBiometricEnabled(userEmail)
    }

    fun setPinBiometricEnabled(userEmail: String, enabled: Boolean) {
        passcodeCache.setBiometricEnabled(userEmail, enabled)
    }

    fun getPin(userEmail: String?): String? {
        return passcodeCache.getPin(userEmail)
    }

    fun setPin(userEmail: String, value: String?) {
        passcodeCache.setPin(userEmail, value)
    }

    val deviceId: String
        get() = deviceIdCache.getOrGenerateDeviceId()

    override fun invalidateUsageTime() {
        // Stores -1 as a marker value, whereas unsetUsageTime passes null and updateUsageTime
        // passes the current wall-clock millis.
        updateUsageTime(-1L)
    }

    override fun unsetUsageTime() {
        updateUsageTime(null)
    }

    override fun updateUsageTime() {
        updateUsageTime(System.currentTimeMillis())
    }

    private fun updateUsageTime(time: Long?) {
        // Writes nothing while the stored login is null or empty, so usage-time calls made before
        // setLogin are dropped without error.
        login?.takeIf { it.isNotEmpty() }?.also {
            credentialsCache.putLastAppUsageTime(appInstanceUid, it, time)
        }
    }
}
