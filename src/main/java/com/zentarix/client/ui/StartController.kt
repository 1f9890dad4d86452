/*
 * Shows the start screen with sign-up and sign-in entries. It closes itself whenever a Toggleable
 * resolved for the incoming intent reports enabled, both at creation and for later intents. On a
 * fresh start it clears a saved access token when the trial has not expired, then goes to sign-in
 * if a token remains or checks Play Services otherwise. An injected FinishReceiver, built with a
 * callback that finishes the activity, is hooked up at creation and unregistered on destroy. Auth
 * state changes are observed, so a successful login runs the demo-login success scenario.
 */
package com.zentarix.client.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.extcam.cameraviewer.R
import com.zentarix.client.common.Toggleable
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.AuthPopupsUiComponent
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.client.utility.AppUtils.ScreenOrientationLock
import com.zentarix.client.utility.UiHelper
import com.zentarix.client.widget.SettingsItem
import logging.Logger
import org.koin.android.ext.android.get
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import app.livedata.FinishReceiver

class StartController : BaseActivity() {
    private var authPopups: AuthPopupsUiComponent? = null
    /**
     * Resolved from Koin with a lambda that finishes this activity, so whatever triggers the
     * receiver closes the screen.
     */
    private val cancelReceiver: FinishReceiver = get { parametersOf({ finish() }) }

    /**
     * The logger lives in the companion, so all instances share one injected logger.
     */
    companion object : KoinComponent {
        private val logger: Logger by inject()
    }

    /**
     * Resolves a named Toggleable from Koin, parameterised with this intent, so the close decision
     * is made by that binding rather than here.
     */
    private fun Intent.getCloseApprover() = get<Toggleable>(
        named("StartScreenNeedsToCloseApprover"),
    ) {
        parametersOf(this@getCloseApprover)
    }

    private fun shouldForceClose(intent: Intent): Boolean {
        return intent.getCloseApprover().isEnabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug(null)
        try {
            cancelReceiver.handle(this)
        } catch (e: Exception) {
            logger.e("cannot register receiver for \"cancel start screen\" broadcasts")
        }
        // A null intent counts as no forced close.
        if (intent?.let { shouldForceClose(it) } == true) {
            logger.debug("finish - isForcingClose 2")
            finish()
            return
        }
        setContentView(R.layout.start)
        setupViews()
        // Token handling and navigation run only on a fresh creation; after recreation from saved
        // state they are not repeated.
        if (savedInstanceState == null) {
            if (!isTrialExpired() && getNetworkSdk().hasAccessToken()) {
                // No login but credentials were saved. Clear them.
                logger.debug("No login, clear token")
                getNetworkSdk().clear()
            }
            // Checked again because the preceding block may have just cleared the token.
            if (getNetworkSdk().hasAccessToken()) {
                logger.debug("App is logged in")
                startSignIn()
            } else {
                checkPlayServices()
            }
        }
        authPopups = AuthPopupsUiComponent(
            this,
            get(),
            get(),
            get(),
            get(),
        ).apply {
            handleErrors = false
        }
        authController.authStateLiveData.liveData.observe(this) { isLoggedIn ->
            logger.debug("on auth state changed, authorized = $isLoggedIn")
            // Only a true value acts; false or null is ignored.
            when (isLoggedIn) {
                true -> loginScenarioHandler.onDemoLoginSuccess(this)
                else -> Unit
            }
        }
    }

    override fun onDestroy() {
        try {
            unregisterReceiver(cancelReceiver)
        } catch (e: Exception) {
            logger.e("cannot unregister receiver for \"cancel start screen\" broadcasts")
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Re-applies the close rule to intents delivered to this existing instance rather than to
        // a new one.
        if (shouldForceClose(intent)) {
            logger.debug("finish - isForcingClose")
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores a flag in the saved state, but onCreate only tests whether that state is null and
        // never reads this key.
        outState.putBoolean("restarting", true)
        super.onSaveInstanceState(outState)
    }

    override fun requiresToken() = false

    private fun setupViews() {
        ScreenOrientationLock.lockLandscapeIfTv(this)
        ScreenOrientationLock.lockPortraitIfTv(this)
        UiHelper.applySplashBackground(this)
        // One dimension is read once and applied to both entries so their text sizes match.
        val textSize = resources.getDimension(R.dimen.startViewTextSize)
        val vDemoWrapper = findViewById<View>(R.id.demo_wrapper)
        // The demo block is hidden every time the views are set up.
        vDemoWrapper.visibility = View.GONE
        val txtSignUp = findViewById<View>(R.id.txtSignUp) as SettingsItem
        txtSignUp.setOnClickListener { startSignUp() }
        txtSignUp.setMidBorder(true)
        txtSignUp.setTextSize(textSize)
        val txtSignIn = findViewById<View>(R.id.txtSignIn) as SettingsItem
        txtSignIn.setOnClickListener { startSignIn() }
        txtSignIn.setTextSize(textSize)
        val txtDemo = (findViewById<View>(R.id.txtDemo) as TextView).also {
            it.typeface = TypefaceHelper.getRegularTypeface(this)
            it.text = PlaceholderStrings.getFormattedString(this, R.string.vStart_txtDemo)
        }
        val txtAppVersion = (findViewById<View>(R.id.txtAppVersion) as TextView).also {
            it.typeface = TypefaceHelper.getRegularTypeface(this)
            it.text = String.format("v. %s", appVersionHolder.value)
        }
    }
}
