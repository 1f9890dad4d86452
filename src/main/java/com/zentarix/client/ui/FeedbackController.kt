/*
 * Runs a screen where the user writes feedback, picks which diagnostic details to include, and
 * hands a prepared email to the system chooser. initViews fills a set of toggle items, each
 * checked by default, with the user login, device, Android and app versions, camera models and
 * today's date. The send menu item calls sendFeedback only for non-blank text. sendFeedback runs
 * on lifecycleScope, may attach exported logs, and builds an ACTION_SEND intent, while call states
 * posted through appScope drive a cancellable loading indicator that can cancel the job. onDestroy
 * cancels both scopes.
 */
package com.zentarix.client.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.extcam.cameraviewer.R
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.PlaceholderStrings.getCompanyEmail as getSupportEmail
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.client.utility.kt.BaseCall
import com.zentarix.client.widget.SettingsToggleItem
import com.zentarix.sdk.logger.SdkLogger
import com.zentarix.sdk.network.networkcall.NetworkCallState
import java.io.File
import java.util.Date
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.inject

class FeedbackController : BaseToolbarActivity() {

    private lateinit var edit: EditText
    private lateinit var sendButton: MenuItem
    /**
     * Nullable because the cached login may be absent; it is passed as-is to the account toggle's
     * subtitle.
     */
    private var userLogin: String? = null
    private lateinit var deviceName: String
    private lateinit var androidVersion: String
    private lateinit var appVersion: String
    /**
     * Camera labels joined by ", " in the camera map's list order, so two cameras give two labels
     * with one separator between them.
     */
    private lateinit var camerasStr: String
    private lateinit var accountCheck: SettingsToggleItem
    private lateinit var deviceCheck: SettingsToggleItem
    private lateinit var androidVersionCheck: SettingsToggleItem
    private lateinit var appVersionCheck: SettingsToggleItem
    private lateinit var monitorsCheck: SettingsToggleItem
    private lateinit var appLogCheck: SettingsToggleItem
    /**
     * Used only to warn when the archived log export returns null.
     */
    private val logger: Logger by inject()

    override fun onBackPressed() = finish()

    /**
     * Cancelling both scopes stops any pending sendFeedback work, including the launch that starts
     * the chooser and finishes, after the screen is gone.
     */
    override fun onDestroy() {
        appScope.cancel()
        lifecycleScope.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_send) {
            // The trim predicate strips every character up to and including space, so a message of
            // only spaces or control characters sends nothing, but the item still counts as
            // handled.
            if (edit.text.toString().trim { it <= ' ' } != "") sendFeedback()
            true
        } else super.onOptionsItemSelected(item)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback)
        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.send_menu, menu)
        // Kept so the text watcher in initViews can enable or disable it as the message changes.
        sendButton = menu.findItem(R.id.action_send)
        return true
    }

    private fun sendFeedback() {
        val call = BaseCall<Unit>()
        // The job handle is what the loading indicator's cancel action stops.
        val job = lifecycleScope.launch {
            // Posting Prepared makes the indicator configured below with showOnPrepareFlag appear.
            appScope.launch {
                call.postState(NetworkCallState.Prepared<Unit>(null))
            }
            // Stops before the log export if the job was cancelled meanwhile.
            if (!coroutineContext.isActive) return@launch
            var fileToAttach: File? = null
            // Tries the SDK archive first and falls back to logcat, so fileToAttach can still be
            // null if both fail.
            if (appLogCheck.isChecked) {
                val archivedFile = SdkLogger.exportLogs(filesDir)
                if (null == archivedFile) {
                    logger.warn("was unable to get archived log")
                    fileToAttach = AppUtils.collectLogcat(this@FeedbackController)
                } else {
                    fileToAttach = archivedFile
                }
            }

            val text = StringBuilder()
            text.append(edit.text.toString())
            text.append('\n')
            text.append('\n')

            // Each checked item is written via its toString, in this fixed order; the log toggle
            // is not listed because it only controls the attachment.
            appendCheckedItems(text, accountCheck, deviceCheck, androidVersionCheck, appVersionCheck, monitorsCheck)
            // This note is also added when the log toggle is unchecked, since fileToAttach then
            // stays null.
            if (null == fileToAttach) {
                text.append("Unable to get logcat for attachment").append('\n')
            }

            val textString = text.toString()
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getSupportEmail()))
            intent.putExtra(Intent.EXTRA_SUBJECT, PlaceholderStrings.getString(R.string.emailFeedbackSubject, this@FeedbackController))
            intent.putExtra(Intent.EXTRA_TEXT, textString)
            if (null != fileToAttach) {
                // getUriForFile throws if the file lies outside the paths configured for this
                // provider authority.
                val logUri = FileProvider.getUriForFile(this@FeedbackController, "com.extcam.cameraviewer.provider", fileToAttach)
                intent.putExtra(Intent.EXTRA_STREAM, logUri)
                // Without this flag the receiving mail app could not read the attached content
                // URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent.type = "text/plain"
            // Succeeded is posted before the chooser so the indicator closes; finish runs whether
            // or not a chooser could start, because ActivityNotFoundException is swallowed.
            appScope.launch {
                call.postState(NetworkCallState.Succeeded(null, Unit))
                try {
                    startActivity(Intent.createChooser(intent, "Send feedback email..."))
                } catch (ex: ActivityNotFoundException) {
                }
                finish()
            }
        }
        // Cancellable loading indicator that follows the call's state
        createRequest<Unit>()
            .showOnPrepareFlag(true)
            .setMessageRes(R.string.vEvents_msgLoading)
            .cancelable(true)
            .onCancel { job.cancel() }
            .enqueueWithData(call) {}
    }

    private fun initViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)
        initDefaultToolbar()
        setTitle(R.string.vFeedback_title)
        edit = findViewById(R.id.feedbackEditText)
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any non-empty text enables the button, while sending also needs non-blank text,
                // so whitespace-only input enables it but tapping sends nothing.
                sendButton.isEnabled = s.toString().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        val privacyLinkTextView: TextView = findViewById(R.id.privacyLinkText)
        privacyLinkTextView.visibility = View.GONE
        userLogin = userDataCache.login
        deviceName = AppUtils.getDeviceName()
        androidVersion = AppUtils.getAndroidVersion()
        appVersion = appVersionHolder.value
        val cameras = cameraMapHolder.cameraMap.list
        // One label per camera, built from getFullNameAndVersion.
        val models = Array(cameras.size) { i -> cameras[i].getFullNameAndVersion() }
        camerasStr = models.joinToString(", ")
        val formatter = DateFormat.getDateFormat(this)
        // Uses the device locale's date format; shown as the subtitle of the log toggle.
        val logDate = formatter.format(Date())
        accountCheck = bindCheckItem(R.id.accountCheck, userLogin)
        deviceCheck = bindCheckItem(R.id.deviceCheck, deviceName)
        androidVersionCheck = bindCheckItem(R.id.androidVersionCheck, androidVersion)
        appVersionCheck = bindCheckItem(R.id.appVersionCheck, appVersion)
        monitorsCheck = bindCheckItem(R.id.camerasCheck, camerasStr)
        appLogCheck = bindCheckItem(R.id.appLogCheck, logDate)
    }

    /**
     * Sets the subtitle and checks the item, which is why every detail is included unless the user
     * unchecks it.
     */
    private fun bindCheckItem(id: Int, subtitle: String?): SettingsToggleItem {
        return findViewById<SettingsToggleItem>(id).apply {
            setSubtitle(subtitle)
            isChecked = true
        }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, FeedbackController::class.java))
        }

        /**
         * Alias that simply delegates to launch.
         */
        fun start(context: Context) = launch(context)
    }

    /**
     * Writes one line per checked item and skips unchecked ones; with none checked the body is
     * just the message and a blank line.
     */
    private fun appendCheckedItems(text: StringBuilder, vararg checks: SettingsToggleItem) {
        for (check in checks) {
            if (check.isChecked) {
                text.append(check.toString()).append('\n')
            }
        }
    }
}
