/*
 * Activity that shows the installed and available software versions for the server of the default
 * camera context, and lets the user start an update. onCreate checks that a camera is present and
 * builds the layout, then observes the camera feed. The first emission from that feed subscribes
 * the screen to the view model's progress state and version info. Version info decides which
 * layout is inflated into loutContent and records the target version. The update button leads to a
 * confirmation dialog, then a network call, then a result dialog that returns to MainActivity on
 * success.
 */
package com.zentarix.client.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.livedata.isLoading
import com.extcam.cameraviewer.R
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zentarix.client.di.getNetworkSdk
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.hasFirmwareUpdateFeature
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Displays current software status and provides mechanism to update it.
 * Works with either camera if {@link Camera#hasFirmwareUpdateFeature()} is true or NVR's server itself.
 *
 */
class SoftwareUpdatesController : BaseToolbarActivity() {
    private val logger: Logger by inject()
    /**
     * Set once either layout has been inflated into loutContent. showUpToDate uses it to inflate
     * only once, and showUpdateAvailable uses it to know that old views must be removed first.
     */
    private var upToDateShown: Boolean = false
    /**
     * Guards observeViewModel so the toolbar setup and LiveData subscriptions happen only once,
     * even though the camera feed may emit many times.
     */
    private var viewModelObserved: Boolean = false
    private lateinit var progressIndicator: LinearProgressIndicator
    /**
     * Holds the newest version from the last VersionInfo received. startUpdate reads it with !!,
     * so it must be filled by onVersionInfoChanged before an update can start.
     */
    private var availableVersion: String? = null
    /**
     * Koin builds the view model with the default camera context as its parameter.
     */
    private val viewModel: SoftwareUpdateControllerViewModel by viewModel {
        parametersOf(
                getDefaultCameraContext()
        )
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, only by its buttons. Only the
     * positive button starts the update.
     */
    private fun showUpgradeConfirm(): Dialog {
        return MaterialAlertDialogBuilder(this)
            .setMessage(getString(R.string.vUpdates_msgConfirm))
            .setCancelable(false)
            .setNegativeButton(getString(R.string.vUpdates_btnCancel)) { dialog, _ -> dialog.cancel() }
            .setPositiveButton(getString(R.string.vUpdates_btnUpgradeNow)) { dialog, _ ->
                dialog.cancel()
                startUpdate()
            }
            .show()
    }

    /**
     * A code of 0 marks the success path: pressing OK then leaves for the main screen. Any other
     * code only closes the dialog.
     */
    private fun createErrorDialog(title: String, message: String, code: Int): Dialog {
        return MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.vError_btnOk)) { dialog, _ ->
                dialog.cancel()

                if(code == 0) {
                    // update started successfully => return to the main screen
                    val intent = Intent(
                            this@SoftwareUpdatesController,
                            MainActivity::class.java
                    )
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and
                    // drops the activities above it, rather than stacking a new instance.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                    this@SoftwareUpdatesController.finish()
                }
            }
            .show()
    }

    /**
     * The up-to-date layout is inflated only on the first call, while the current-version text is
     * refreshed on every call. If the update-available layout came first, the flag is already
     * true, so only its current-version text changes.
     */
    private fun showUpToDate(versionInfo: VersionInfo, isEmbedded: Boolean) {
        val content = findViewById<LinearLayout>(R.id.loutContent)
        if (!upToDateShown) {
            upToDateShown = true
            val inflater = LayoutInflater.from(this)
            inflater.inflate(R.layout.software_updates_up_to_date, content, true)

            val textId =
                if (isEmbedded) R.string.vUpdates_txtCameraUpToDate else R.string.vUpdates_txtServerUpToDate
            findViewById<TextView>(R.id.txtMain).text = getString(textId)
        }

        findViewById<TextView>(R.id.txtCurrentVersion).text =
            getString(R.string.vUpdates_txtCurrent, versionInfo.currentVersion)

    }

    private fun showUpdateAvailable(server: Server, versionInfo: VersionInfo) {
        val content = findViewById<LinearLayout>(R.id.loutContent)
        // Inflated once; replaces the up-to-date layout if that was shown first.
        if (content.findViewById<View>(R.id.txtNewVersion) == null) {
            // The only views present at this point are the up-to-date layout, so clearing the
            // container removes it before the update layout goes in.
            if (upToDateShown) content.removeAllViews()
            upToDateShown = true
            val inflater = LayoutInflater.from(this)
            inflater.inflate(R.layout.software_updates_avail, content, true)
        }

        // Read once from the feed's current value. A null camera counts as having no firmware
        // feature, which selects the server text and hides the button.
        val camera = getDefaultCameraContext().getCameraFeed().liveData.value
        val hasFwUpdate = camera != null && camera.hasFirmwareUpdateFeature

        val strMainTxt = if (hasFwUpdate) {
            getString(R.string.vUpdates_txtCameraUpdateAvailable, server.name)
        } else {
            PlaceholderStrings.getFormattedString(this, R.string.vUpdates_txtServerUpdateAvailable, server.name)
        }

        findViewById<TextView>(R.id.titleText).text = strMainTxt

        var txtView = findViewById<TextView>(R.id.txtCurrentVersion)
        txtView.text = getString(R.string.vUpdates_txtCurrent, versionInfo.currentVersion)

        txtView = findViewById(R.id.txtNewVersion)
        txtView.text = getString(R.string.vUpdates_txtAvailable, versionInfo.newVersion)

        val button = content.findViewById<View>(R.id.btnUpdate)
        // Without the firmware feature the warning and the button are hidden, so an update can
        // only be started for a camera that has the feature.
        if (!hasFwUpdate) {
            content.findViewById<View>(R.id.txtWarning).visibility = View.GONE
            button.visibility = View.GONE
        }

        // Each call sets the listener again, replacing the previous one on the same button.
        button.setOnClickListener { v -> onUpdateClicked(v) }
    }

    private fun onUpdateClicked(v: View) {
        showUpgradeConfirm()
    }

    // ///////////////////////////////////////////////////////////////////////////
    // private methods and event handlers
    // ///////////////////////////////////////////////////////////////////////////
    private fun observeViewModel() {
        // Both orientation helpers run on every entry, and each decides for itself whether to
        // apply its lock.
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)
        initToolbar()
        setTitle(R.string.vUpdates_txtTitle)
        // Both observers are bound to this activity's lifecycle, so they stop when it is
        // destroyed.
        viewModel.uiState.observe(this, ::onUpdateStateChanged)
        viewModel.updateInfo.observe(this, ::onVersionInfoChanged)
    }

    private fun onUpdateStateChanged(state: ProgressState) {
        when (state) {
            ProgressState.IdleState -> progressIndicator.show()
            ProgressState.LoadingState -> progressIndicator.hide()
            // DoneState hides the indicator and shows the network error dialog. Retry asks the
            // view model to fetch server info again, and the result comes back through updateInfo.
            ProgressState.DoneState -> {
                progressIndicator.hide()
                DialogHelper.showErrorMessageRes(
                        this,
                        0,
                        R.string.validator_network_error,
                        object : DialogHelper.DialogListenerAdapter() {
                            override fun onRetry() {
                                viewModel.requestUpdateServerInfo()
                            }
                        },
                        0,
                        0
                )
            }
        }
    }

    private fun onVersionInfoChanged(info: VersionInfo?) {
        // Null info is ignored and the current layout is kept. For example, if hasUpdates() is
        // true, the update layout is shown and availableVersion becomes info.newVersion.
        info ?: return
        availableVersion = info.newVersion
        val server = getDefaultCameraContext().getServer()
        if (info.hasUpdates()) {
            showUpdateAvailable(server, info)
        } else {
            // isEmbedded picks the camera or the server wording for the up-to-date text.
            showUpToDate(info, server.isEmbedded())
        }
    }

    private fun onCameraChanged(camera: Camera?) {
        // Screen setup waits until the camera feed first emits.
        if (viewModelObserved) return
        viewModelObserved = true
        observeViewModel()
    }

    private fun startUpdate() {
        // Throws if the SDK has no api5Service.
        val api5Service = getNetworkSdk().api5Service!!
        val serverId = getDefaultCameraContext().serverId
        // Asks the server to move to the version last reported by the view model.
        val call : NetworkCall<String> = api5Service.updateServerSoftware(serverId, availableVersion!!)
        val listener = object : CallStatusListener<String> {
            override fun onChanged(networkCall: NetworkCall<String>?, newStatus: CallStatusListener.CallStatus, networkData: String?, networkError: NetworkError?) {
                // Any status other than SUCCEEDED or FAILED is ignored, so no dialog appears until
                // the call finishes.
                if (newStatus == CallStatusListener.CallStatus.SUCCEEDED) {
                    val message = getString(R.string.vUpdates_msgStarted)
                    // Code 0 makes the OK button return to the main screen.
                    createErrorDialog("", message, 0)
                } else if (newStatus == CallStatusListener.CallStatus.FAILED) {
                    val title = getString(R.string.errTitleUnknownError)
                    val message = getString(R.string.vUpdates_msgFailed)
                    createErrorDialog(title, message, 1)
                }
            }
        }
        // The request shows the loading message while the call runs and reports status changes to
        // the listener.
        createRequest<String>()
            .setMessageRes(R.string.vEvents_msgLoading)
            .listener(listener)
            .enqueue(call)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The left-slide transition on back mirrors the right-slide transition used on entry.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug(null)
        // sanity check
        if (!getDefaultCameraContext().isCameraPresent(cameraMapHolder)) {
            // Without a camera the screen cannot resolve a server, so it closes before any layout
            // is set.
            logger.error("Not enough setup information supplied.")
            finish()
            return
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
        setContentView(R.layout.software_updates)
        // After hide() the indicator becomes GONE, so it takes no space in the layout.
        progressIndicator = findViewById<LinearProgressIndicator>(R.id.indicatorVersionUpdate).apply {
            setVisibilityAfterHide(View.GONE)
        }
        val feedCamera = getDefaultCameraContext().getCameraFeed()
        feedCamera.liveData.observe(this) { camera -> onCameraChanged(camera) }
        // If the feed has no value and is not already loading, the context is asked to load the
        // camera so that onCameraChanged will eventually fire.
        if (feedCamera.liveData.value == null && !feedCamera.isLoading) {
            getDefaultCameraContext().updateCameraWithUi(
                    this,
                    { }
            ) { false }
        }
    }

    companion object
}
