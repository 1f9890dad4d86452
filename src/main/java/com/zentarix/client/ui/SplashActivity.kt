/*
 * Shows a branded splash screen while the app finishes its start-up checks, then hands off to the
 * app-start scenario and closes itself. onCreate does three things before it waits: it resets
 * stored login and cloud state when asked through an intent extra, registers a broadcast receiver
 * that lets other code close the splash early, and stops on rooted devices with a dialog.
 * Otherwise it observes the start interactor's readiness and error streams. Readiness launches the
 * start scenario no earlier than SPLASH_DURATION after creation, while an error shows a retry
 * dialog that calls back into the interactor. onDestroy unregisters the receiver and dismisses any
 * open error dialog.
 */
package com.zentarix.client.ui

import app.analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import settings.AuthRepository
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.usecases.AppStartInteractor
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.client.utility.AppUtils.ScreenOrientationLock
import com.zentarix.client.utility.UiHelper
import com.zentarix.sdk.network.data.error.NetworkError
import app.ui.binding.SplashBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import app.notifications.CloudNotifier
import org.koin.android.ext.android.get
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SplashActivity : BaseActivity(), KoinComponent {
    companion object {
        /**
         * Minimum time in milliseconds the splash stays visible before the start scenario runs,
         * even when the app is ready sooner.
         */
        const val SPLASH_DURATION = 1000L
    }

    private var rootDetected = false
    private var errorDialog: MaterialDialog? = null
    /**
     * Wall-clock deadline in milliseconds, set once in onCreate; for example, creation at t=5000
     * gives 6000.
     */
    private var minSplashEndTime: Long = 0
    /**
     * Holds the pending deferred hand-off. It is cancelled each time readiness fires true, so at
     * most one delayed start scenario is queued.
     */
    private var loadingJob: Job? = null
    private val logger: Logger by inject()
    private val appStartInteractor: AppStartInteractor = get()
    private val cloudInfoStore: CloudNotifier by inject()

    private lateinit var binding: SplashBinding

    /**
     * Cleared when the cancel broadcast arrives; volatile makes that write visible to reads on
     * other threads.
     */
    @Volatile
    private var startActive = true
    private val cancelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Any non-null intent matching the registered filter ends the splash; the intent's
            // contents are not inspected.
            intent?.let {
                logger.debug("ZentarixTv started, cancelling start activity launch...")
                startActive = false
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fixed at the very start of creation, so the later readiness check measures the whole
        // time the splash has existed.
        minSplashEndTime = System.currentTimeMillis() + SPLASH_DURATION
        // When the activity was only brought forward in an existing task, it closes at once
        // without re-running start-up.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        // Only the extra's presence matters; its value is ignored. User data, the in-memory cloud
        // info, the network SDK session and the cloud store are all cleared, so the following null
        // check skips the store update.
        val hasClearCloudsExtra = intent.hasExtra("CLEAR_CLOUDS")
        if (hasClearCloudsExtra) {
            get<AuthRepository>().clearUserData()
            cloudInfoHolder.value = null
            getNetworkSdk().clear()
            cloudInfoStore.clear()
        }
        val cloudInfo = cloudInfoHolder.value
        if (cloudInfo != null) {
            cloudInfoStore.update(cloudInfo)
        }
        // A registration failure is only logged; the splash then cannot be closed by the
        // broadcast.
        try {
            registerReceiver(
                cancelReceiver,
                IntentFilter("com.extcam.cameraviewer.CANCEL_START_SCREEN_ACTION"),
            )
        } catch (e: Exception) {
            logger.e("cannot register receiver for \"cancel start screen\" broadcasts")
        }
        logger.debug("starting remembered: ${appStateHolder.value?.isStartingActivityRemembered}")
        // A null state or one already marked as remembered is left unchanged; only an explicit
        // false is rewritten.
        if (appStateHolder.value?.isStartingActivityRemembered == false) {
            // keeps the first flag, marks the starting activity as remembered and resets the last flag
            appStateHolder.value = appStateHolder.value?.let { it.copy(it.component1(), true, false) }
        }
        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadSplashImages()
        ScreenOrientationLock.lockLandscapeIfTv(this)
        ScreenOrientationLock.lockPortraitIfTv(this)
        val txtAppVersion = findViewById<TextView>(R.id.txtAppVersion)
        txtAppVersion.text = "v. ${appVersionHolder.value}"
        logger.debug("starting start/login screen: $startActive")
        rootDetected = false
        rootDetected = isDeviceRooted()
        // On a rooted device the readiness observers are never attached, and dismissing the dialog
        // finishes the activity, so start-up never proceeds.
        if (rootDetected) {
            logger.debug("Root access detected")
            analytics.logEvent("Security", "Root access detected")
            MaterialDialog.Builder(this)
                .title(R.string.rooted_device_alert_title)
                .content(PlaceholderStrings.getFormattedString(this, R.string.rooted_device_alert_body))
                .negativeText(R.string.rooted_device_alert_button)
                .cancelable(true)
                .dismissListener { finish() }
                .show()
            return
        }
        logger.debug("startLoadingPartnerInfo")
        appStartInteractor.isAppReady().value.observe(
            this,
        ) {
            logger.debug("is app ready to start = $it")
            // Null or false readiness values are ignored.
            if (it == true) {
                loadingJob?.cancel()
                // For example, readiness at 5400 with a deadline of 6000 delays 600 ms before
                // running the scenario, while readiness at 6200 runs it immediately.
                if (System.currentTimeMillis() >= minSplashEndTime) {
                    loginScenarioHandler.runAppStartScenario(this)
                    finish()
                } else {
                    loadingJob = appScope.launch {
                        val splashDelay = minSplashEndTime - System.currentTimeMillis()
                        delay(splashDelay)
                        loginScenarioHandler.runAppStartScenario(this@SplashActivity)
                        finish()
                    }
                }
            }
        }
        // The error is posted to the main handler, so the dialog is built after the observer
        // callback returns.
        appStartInteractor.isAppReady().error.observe(this) {
            mainHandler.post {
                showNetworkErrorDialog(it)
            }
        }
    }

    override fun onDestroy() {
        try {
            unregisterReceiver(cancelReceiver)
        } catch (e: Exception) {
            logger.e("cannot unregister receiver for \"cancel start screen\" broadcasts")
        }
        errorDialog?.dismiss()
        super.onDestroy()
    }

    override fun requiresToken() = false

    private fun showNetworkErrorDialog(error: NetworkError?) {
        // Any earlier dialog is dismissed first so repeated errors never stack; a null error just
        // clears it without showing a new one.
        errorDialog?.dismiss()
        error?.let {
            // Retry asks the interactor to try again, which feeds back into the readiness and
            // error observers; cancel or cancelling the dialog closes the splash.
            errorDialog = MaterialDialog.Builder(this)
                .content(R.string.errNetwUnavailable)
                .positiveText(R.string.vEvents_errBtnRetry)
                .negativeText(R.string.cancel)
                .onPositive { _, _ ->
                    appStartInteractor.requestRetry()
                }
                .onNegative { _, _ ->
                    finish()
                }
                .cancelListener { finish() }
                .build()
                .apply { show() }
        }
    }

    private fun loadSplashImages() {
        UiHelper.applySplashBackground(this)
        setSplashImage(binding.splashLogo, "vector_splash")
        setSplashImage(binding.splashImage, "splash_background_image")
    }

    private fun setSplashImage(imageView: AppCompatImageView, name: String) {
        // The drawable is looked up by name at runtime. A result of 0 means no such resource
        // exists in the package, so the view is hidden rather than left empty.
        val drawableId = resources.getIdentifier(name, "drawable", application.packageName)
        if (drawableId == 0) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            imageView.setImageDrawable(ContextCompat.getDrawable(this, drawableId))
        }
    }
}
