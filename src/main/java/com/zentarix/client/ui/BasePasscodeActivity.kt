/*
 * Locks the app behind a passcode. Each lifecycle pass asks the user cache for the current login's
 * PIN and last usage time. When a PIN is set, onPause hides the window from screenshots and the
 * recents preview. onPostResume then opens the unlock screen once the allowed background time has
 * passed, and afterwards clears that protection. The unlock screen's answer comes back through a
 * result launcher to onUnlockResult, which subclasses can override.
 */
package com.zentarix.client.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContract
import com.zentarix.client.BuildConfig
import com.zentarix.client.ui.security.PasscodeController

abstract class BasePasscodeActivity @JvmOverloads constructor(layoutResId: Int = 0) :
    BaseActivity(layoutResId) {
    
    private val passcodeEnabled = true
    /**
     * The launcher is registered at construction, since result launchers must be registered before
     * the activity is started.
     */
    private val unlockLauncher = registerForActivityResult(PasscodeUnlockContract()) {
        onUnlockResult(it)
    }
    
    protected fun isPasscodeEnabled() = passcodeEnabled

    /**
     * A passcode is needed only when the feature is on and the current login has a non-empty PIN
     * stored.
     */
    protected fun isPasscodeRequired() =
        passcodeEnabled && !TextUtils.isEmpty(userDataCache.getPin(userDataCache.login))

    protected open fun isLockTimeExpired() =
        if (isPasscodeRequired()) {
            // The override value can be any Number and is read in seconds. A missing, non-numeric
            // or non-positive value falls back to 60 s. For example, 30 gives 30000 ms.
            val lockTimeSec = (BuildConfig.FEATURE_PASSCODE_OVERRIDE["backgroundTimeInSec"] as? Number)?.toLong()
            val lockTimeMs = if (lockTimeSec != null && lockTimeSec > 0L) lockTimeSec * 1000 else 60000L
            // A null usage time counts as expired. A stored time of zero or less never expires.
            // Otherwise it expires once more than lockTimeMs has passed since that time.
            userDataCache.lastAppUsageTime.let { appUsageTime ->
                if (appUsageTime == null) true else appUsageTime > 0
                        && System.currentTimeMillis() - appUsageTime > lockTimeMs
            }
        } else {
            // With no PIN required, the stored usage time is reset as a side effect and the lock
            // is reported as not expired.
            userDataCache.invalidateUsageTime()
            false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkPlayServices()
    }

    override fun onPause() {
        super.onPause()
        if (isPasscodeRequired()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onPostResume() {
        // The unlock screen is launched before FLAG_SECURE is cleared and before
        // super.onPostResume runs.
        if (isPasscodeRequired()) {
            if (isLockTimeExpired()) {
                launchUnlock()
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onPostResume()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    protected open fun launchUnlock() {
        if (isPasscodeRequired())
            unlockLauncher.launch("APPLICATION")
    }

    protected open fun onUnlockResult(unlocked: Boolean) {
    }

    private class PasscodeUnlockContract : ActivityResultContract<String, Boolean>() {
        override fun createIntent(context: Context, input: String): Intent {
            return Intent(context, PasscodeController::class.java).apply {
                putExtra("SENDER", input)
            }
        }

        /**
         * Only RESULT_FIRST_USER counts as unlocked. RESULT_OK, RESULT_CANCELED and any other code
         * give false.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) =
            resultCode == Activity.RESULT_FIRST_USER

    }

    companion object
}
