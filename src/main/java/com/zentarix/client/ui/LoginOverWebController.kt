/*
 * Runs a login that happens inside a web page. A LoginWebAuthClient drives the WebView, reports
 * the page's load state to webAuthListener, and hands any authorization code to codeHandler, which
 * asks the network SDK for an access token. The SDK's token results come back through the listener
 * subscribed in onCreate; they move to the main thread and either open MainActivity or switch the
 * screen to its error state. Connectivity changes reload the TFA page or force that error state.
 * setupViews binds the lateinit views, so it must run before any listener callback can arrive.
 */
package com.zentarix.client.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.extcam.cameraviewer.R
import com.zentarix.client.common.Toggleable
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import logging.Logger
import network.NetworkReceiver
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

class LoginOverWebController : BaseToolbarActivity(), Observer<Boolean> {

  private var session: LoginWebAuthClient? = null
  private var tokenListener: CallStatusListener<AccessToken>? = null

  private lateinit var webView: WebView
  private lateinit var fadeInAnimation: Animation
  private lateinit var forgotPasswordButton: TextView
  private lateinit var progressBar: ProgressBar
  private lateinit var errorView: View
  private val logger: Logger by inject()

  /**
   * A connectivity value of null counts as connected; only an explicit false turns any incoming
   * state into Failed. Each branch sets the progress bar, error view, web view and forgot-password
   * button together, so only one of progress, error or page is shown. The fade-in runs only when a
   * view was not already visible, so repeated Prepared or Failed states do not restart it.
   */
  private val webAuthListener = { callState: NetworkCallState<Void?> ->
    val state = if (NetworkReceiver.connectedLiveData.value != false) {
      logger.log("webAuthListener: ${callState.status}")
      callState
    } else {
      logger.log("webAuthListener: ${callState.status} forced to failed, no internet")
      NetworkCallState.Failed<Void?>(null, null)
    }
    when (state) {
      is NetworkCallState.Prepared<*> -> {
        forgotPasswordButton.visibility = View.GONE
        if (progressBar.visibility != View.VISIBLE) {
          progressBar.startAnimation(fadeInAnimation)
          progressBar.visibility = View.VISIBLE
        }
        session?.showWebView(false)
        errorView.visibility = View.INVISIBLE
        logger.log("Show progress")
      }
      is NetworkCallState.Succeeded<*> -> {
        session?.showWebView(true)
        progressBar.visibility = View.INVISIBLE
        errorView.visibility = View.INVISIBLE
        forgotPasswordButton.visibility = View.VISIBLE
        logger.log("Show client")
      }
      is NetworkCallState.Failed<*> -> {
        if (errorView.visibility != View.VISIBLE) {
          errorView.startAnimation(fadeInAnimation)
          errorView.visibility = View.VISIBLE
        }
        session?.showWebView(false)
        progressBar.visibility = View.INVISIBLE
        forgotPasswordButton.visibility = View.GONE
        logger.log("Show error")
      }
    }
  }.adopt()

  /**
   * The progress state is posted before the token request. The token result does not come back
   * here; it arrives through the SDK subscription made in onCreate.
   */
  private val codeHandler: (String, String) -> Unit = { code, redirectUri ->
    logger.log("codeHandler.webAuthListener.postPrepared()")
    webAuthListener.postPrepared()
    getNetworkSdk().requestAccessTokenByCode(code, redirectUri)
  }

  private fun bindForgotPasswordButton() {
    forgotPasswordButton = findViewById(R.id.forgotPasswordButton)
    forgotPasswordButton.visibility = View.GONE // will be shown after loading of web page
  }

  override fun requiresToken(): Boolean = false

  override fun launchUnlock() {
    // Unlock is not shown on this screen
  }

  /**
   * With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity instance in the task is brought forward
   * and the activities above it are removed. The usage time is updated before that activity
   * starts.
   */
  private fun openMainActivity() {
    val openNext = Intent(this, MainActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    userDataCache.updateUsageTime()
    startActivity(openNext)
    finish()
  }

  /**
   * A copy of the session is started and then replaces the field, so each retry or reconnect
   * starts a fresh copy. If session is null, nothing loads, but a missing TFA_URL extra still
   * throws IllegalStateException.
   */
  private fun loadTfaUrl() {
    val localSession = session?.copy()
    val tfaUrl = checkNotNull(intent.getStringExtra("TFA_URL")) {
      "No TFA url"
    }
    localSession?.start(tfaUrl)
    session = localSession
  }

  private fun setupViews() {
    AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
    AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)

    val runTutorial = get<Toggleable>(named("NeedToRunTutorialApprover"))
    initToolbar(runTutorial.isEnabled)
    setTitle(R.string.vLogin_txtLoginTitle)

    fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)

    webView = findViewById(R.id.webview)
    // The client receives both callbacks and the WebView, so all later page state flows through
    // webAuthListener.
    session = LoginWebAuthClient(webAuthListener, codeHandler, webView, appVersionHolder)

    progressBar = findViewById(R.id.progress_bar)
    errorView = findViewById(R.id.error_view)

    bindForgotPasswordButton()
    // A retry reloads the same TFA URL through a new session copy.
    findViewById<View>(R.id.retry_button).setOnClickListener { loadTfaUrl() }

    loadTfaUrl()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    logger.log(null)
    setContentView(R.layout.login_over_web)
    setupViews()

    // The value "finish" closes the screen at once. Any other value clears the SDK's stored state
    // before the user logs in again.
    intent?.getStringExtra("signOutReason")?.run {
      if (this == "finish") {
        finish()
        return
      } else {
        getNetworkSdk().clear()
      }
    }

    // If a token is already stored, the screen skips login when no passcode is needed. Otherwise
    // it calls the base unlock flow, because this class's own launchUnlock does nothing; the
    // answer arrives in onUnlockResult.
    if (getNetworkSdk().hasAccessToken()) {
      if (!isPasscodeRequired()) {
        openMainActivity()
        finish()
        return
      } else {
        super.launchUnlock()
      }
    }

    // LiveData passes the current value to a new observer when it has one. So a connected state at
    // start reaches onChanged and loads the page again.
    NetworkReceiver.connectedLiveData.observe(this, this)
    analytics.trackActivity(this, "Авторизация")
    getNetworkSdk().subscribe(object : CallStatusListener<AccessToken> {
      override fun onChanged(call: NetworkCall<AccessToken>?, status: CallStatusListener.CallStatus, data: AccessToken?, error: NetworkError?) {
        // The SDK calls back on its network thread; the views and the web view belong to the main thread.
        when (status) {
          CallStatusListener.CallStatus.SUCCEEDED -> runOnUiThread { onAccessTokenReceived() }
          CallStatusListener.CallStatus.FAILED -> runOnUiThread { onAccessTokenRequestFailed(call, error) }
          else -> {
            // do nothing
          }
        }
      }
    }.also { tokenListener = it })
  }

  override fun onDestroy() {
    // The SDK outlives this screen, so its token listener is removed with it.
    tokenListener?.let { getNetworkSdk().unsubscribe(it) }
    super.onDestroy()
  }

  fun onAccessTokenReceived() {
    session?.resetView()

    logger.log("opennext Logged in successfully!")

    openMainActivity()
  }

  fun onAccessTokenRequestFailed(call: NetworkCall<*>?, error: NetworkError?) {
    // A canceled call ends quietly, so canceling a request never shows the error view.
    if (call?.isCanceled == true) {
      return
    }

    logger.log("Log in failed! ${error?.let { getErrorMessage(it) }}")

    logger.log("onAccessTokenRequestFailed.webAuthListener.postError()")
    webAuthListener.postError()
  }

  override fun onChanged(available: Boolean) {
    // On reconnect, the page reloads from the start rather than resuming.
    if (available == true) {
      loadTfaUrl()
    } else {
      logger.log("isNetworkConnected.webAuthListener.postError()")
      webAuthListener.postError()
    }
  }

  override fun onUnlockResult(isUnlocked: Boolean) {
    // The screen opens MainActivity only when unlocking succeeded and a token is still stored;
    // otherwise the login page stays.
    if (isUnlocked && getNetworkSdk().hasAccessToken()) {
      openMainActivity()
      finish()
    }
  }

  companion object
}
