/*
 * Gives every activity lazily injected app services from Koin, plus the checks and helpers that
 * screens share. onCreate sends a screen that needs a token, when the SDK holds none, into the
 * start scenario and finishes it. onPause records the usage time. Permission answers arrive in
 * onRequestPermissionsResult. It passes them to the pending PermissionRequester, and it runs a
 * storage action saved by runWhenPermitted when the request code matches and every permission was
 * granted. Other helpers cover Play services, dialogs, the keyboard, network error texts and
 * camera contexts.
 */
package com.zentarix.client.ui

import app.wizard.flow.WizardContext
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.device.AppStateHolder
import app.ringtone.RingtoneStore
import app.device.PropertyHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zentarix.client.common.UsageTimeTracker
import com.zentarix.client.di.networkSdk
import com.zentarix.client.features.FeatureRegistry
import com.zentarix.client.model.AppState
import com.zentarix.client.model.CameraContext
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.data.AppUserRepository
import settings.AuthRepository
import com.zentarix.client.model.data.PartnerInfoRepository
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.utility.NetworkErrorTextResolver
import com.zentarix.client.utility.PermissionRequester
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.data.v5.DeviceType
import kotlinx.coroutines.CoroutineScope
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * The base of the app's activities: the shared app parts they use, resolved lazily from Koin, and
 * the checks every screen makes. A screen that needs a signed-in user ([requiresToken]) hands over
 * to the start scenario when the SDK holds no access token.
 */
open class BaseActivity @JvmOverloads constructor(layoutResId: Int = 0) :
    AppCompatActivity(layoutResId), KoinComponent {

    /**
     * by inject() resolves on first access, so a service is looked up only when a screen first
     * uses it.
     */
    val analytics: AnalyticsTracker by inject()

    /** The analytics under the name the activities report their screens and events to. */
    val statusStore: AnalyticsTracker get() = analytics
    val userDataCache: UserDataCache by inject()
    val usageTimeManager: UsageTimeTracker by inject()
    val loginScenarioHandler: LoginScenarioHandler by inject()
    val authController: AuthRepository by inject()
    val partnerInfoStore: PartnerInfoRepository by inject()
    val cameraFilter: AppUserRepository by inject()
    val cameraMapHolder: CamerasProvider by inject()
    val wizardContext: WizardContext by inject()
    /**
     * Named qualifiers choose among several definitions of the same holder type; each name has to
     * match the one the definition was registered under.
     */
    val appVersionHolder: PropertyHolder<String> by inject(named("AppVersionHolder"))
    val cloudInfoHolder: AppStateHolder<CloudInfo?> by inject(named("CloudInfo"))
    val ringtonesHolder: AppStateHolder<RingtoneStore> by inject(named("RingtonesProvider"))
    val appStateHolder: AppStateHolder<AppState> by inject(named("AppState"))
    val cameraContextProvider: CameraContextProvider by inject()
    private val errorTextResolver: NetworkErrorTextResolver by inject()

    /**
     * Read again on every access, so it always gives the provider's current map.
     */
    val cameraMap: CameraMap get() = cameraMapHolder.cameraMapErratic
    /**
     * Work posted here runs on the UI thread, whatever thread posts it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /** Work started here ends with the screen. */
    val appScope: CoroutineScope get() = lifecycleScope

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first, so the activity is fully created even when it finishes
        // straight away below.
        super.onCreate(savedInstanceState)
        // Only the token's presence is checked. Screens whose requiresToken returns false skip the
        // check.
        if (requiresToken() && !networkSdk.hasAccessToken()) {
            get<Logger>().debug("${javaClass.simpleName} needs an access token: running the start scenario")
            // The scenario is started from this activity before it closes. finish only schedules
            // the close, so a subclass's onCreate goes on running after super.onCreate returns.
            loginScenarioHandler.runAppStartScenario(this)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, so the recorded time is the last moment any screen was left.
        syncUsageTime()
    }

    /** Whether this screen is only for a signed-in user. */
    open fun requiresToken(): Boolean = true

    /** Records the time of use that the passcode lock measures the time away from. */
    open fun syncUsageTime() {
        usageTimeManager.updateUsageTime()
    }

    /** Offers Google's fix when Play services are missing or outdated; the screen goes on either way. */
    open fun checkPlayServices() {
        val availability = GoogleApiAvailability.getInstance()
        val result = availability.isGooglePlayServicesAvailable(this)
        // Only errors the user can resolve get a dialog. getErrorDialog may give null, and then
        // nothing shows.
        if (result != ConnectionResult.SUCCESS && availability.isUserResolvableError(result)) {
            availability.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST)?.show()
        }
    }

    open fun isTitleBarVisible(): Boolean = true

    open fun isToolbarEnabled(): Boolean = true

    /** Root detection is an optional feature; without it no device counts as rooted. */
    fun isDeviceRooted(): Boolean =
        FeatureRegistry.getRootDetectionFeature()?.isRootedDevice(this) ?: false

    /** True while a user login is stored. */
    fun isTrialExpired(): Boolean = userDataCache.login != null

    /**
     * The activity's simple class name is the caller tag, so each screen gets its context under
     * its own name.
     */
    fun getDefaultCameraContext(): CameraContext = cameraContextProvider.getCameraContext(javaClass.simpleName)

    /**
     * Open so that a screen can supply its own context; the default asks the shared provider with
     * the caller's tag.
     */
    open fun getCameraContext(caller: String): CameraContext = cameraContextProvider.getCameraContext(caller)

    fun getErrorMessage(error: NetworkError): String = errorTextResolver.getErrorMessage(error)

    /**
     * Gives null when the activity has no intent or the intent has no extras.
     */
    fun getIntentExtras(): Bundle? = intent?.extras

    /**
     * Each call makes a new StickyProgressDialog on this activity and returns a builder that
     * belongs to that dialog.
     */
    fun <T> createRequest(): StickyProgressDialog.CallEnqueueBuilder<T> =
        StickyProgressDialog(this).CallEnqueueBuilder()

    fun hideKeyboard() {
        // With no focused view there is no keyboard to hide; the focused view's window token names
        // the window whose keyboard closes.
        val view = currentFocus ?: return
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    open fun showMessageDialog(title: String?, message: String?) {
        // Title and message may be null; the OK button has no listener and only dismisses the
        // dialog.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * A doorbell among the cameras needs the phone state permission, so that a doorbell call
     * coming in during a phone call is shown as missed (CloudMessagingHandler).
     */
    fun checkDoorbellDevices(cameras: Collection<Camera>) {
        // One doorbell is enough; each camera's raw type is compared with the doorbell value.
        if (cameras.any { it.type == DeviceType.DOORBELL.value }) {
            // The empty callback means nothing here waits on the answer.
            PermissionRequester.fromRequestCode(PHONE_STATE_REQUEST).checkAndRequest(this) {}
        }
    }

    /** The action waiting for the answer to the storage permission request with this code. */
    private var pendingStorageAction: Pair<Int, Runnable>? = null

    /** The requester whose permission request is waiting for its answer; results are handed on to it. */
    var pendingPermissionRequest: PermissionRequester? = null

    /**
     * Runs [action] once the app may write to shared storage: at once on Android 10 and later or
     * when the permission is held, otherwise after the user grants the request [requestCode].
     */
    fun runWhenPermitted(requestCode: Int, action: Runnable) {
        // From Android 10 the app writes to shared media without this permission, so the action
        // runs at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ||
            androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            action.run()
        } else {
            // Only one storage action waits at a time; a second request before the answer replaces
            // the first, which then never runs.
            pendingStorageAction = requestCode to action
            androidx.core.app.ActivityCompat.requestPermissions(
                this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result goes to the pending requester, whatever its request code; permissions is
        // copied into a new Array<String>.
        pendingPermissionRequest?.onRequestPermissionsResult(this, requestCode, permissions.map { it }.toTypedArray(), grantResults)
        val pending = pendingStorageAction ?: return
        // A result for another request code leaves the storage action waiting.
        if (pending.first != requestCode) return
        // Cleared before the action runs, so it runs at most once, even if it starts another
        // request.
        pendingStorageAction = null
        // An empty result means the request was cancelled; like a denial, it drops the action
        // without running it.
        if (grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }) {
            pending.second.run()
        }
    }

    companion object {
        /**
         * Request codes for the Play services dialog and the phone state request; each only needs
         * to differ from the screen's other request codes.
         */
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
        private const val PHONE_STATE_REQUEST = 117
    }
}
