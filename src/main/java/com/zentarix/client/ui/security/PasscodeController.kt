/*
 * Shows a four-digit PIN pad that locks the app and finishes with RESULT_FIRST_USER once the user
 * gets through. The user can pass by typing the stored PIN, by a biometric prompt, or by a
 * confirmation screen reached from the forgot-password button. Each digit tap adds to pinCode, and
 * every change calls updateDigitMasks, which repaints the four mask views and switches between the
 * fingerprint and delete buttons. The fourth digit triggers checkPin. onCreate must run initViews
 * before anything uses the lateinit views. passcodeAccepted is read by syncUsageTime to decide
 * whether usage time is kept or cleared.
 */
package com.zentarix.client.ui.security

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.biometric.BiometricPrompt

import approval.ApprovalChecker
import app.ui.binding.PasscodeControllerBinding

import biometric.BiometricKey

import com.extcam.cameraviewer.R
import com.zentarix.client.common.Toggleable
import com.zentarix.client.features.FeatureRegistry
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.signin.LoginActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.setVisible
import com.zentarix.sdk.network.data.v5.auth.LoginType

import java.util.concurrent.ExecutorService

import kotlin.math.min

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

class PasscodeController : BaseActivity() {

    private lateinit var binding: PasscodeControllerBinding
    /**
     * Holds the digits typed so far, never more than four, and survives recreation under
     * PASSCODE_TAG.
     */
    private val pinCode = StringBuilder()
    /**
     * Collects every keypad view so the layout listener can give them all one square size: the ten
     * digits plus the forgot, delete and fingerprint views.
     */
    private val buttonViews = ArrayList<View>()
    private lateinit var digitsWrapper: ViewGroup
    private lateinit var forgotPasswordText: TextView

    private lateinit var wrongPasswordLabel: TextView

    private val biometricKey: BiometricKey by inject()

    private val biometricApprover: Toggleable by inject(named("BiometricLockEnabledApprover"))
    private val executor: ExecutorService by inject()
    /**
     * Set only by unlockAndFinish and cleared after a wrong PIN; syncUsageTime reads it.
     */
    private var passcodeAccepted = false

    private val isSenderPasscodeEditor: Boolean
        get() = intent.getStringExtra("SENDER") == "PASSCODE_EDITOR"

    override fun requiresToken() = false

    /**
     * After a wrong PIN the label shows and the entry is cleared, so the next attempt starts from
     * an empty code.
     */
    private fun checkPin() {
        if (isPinCorrect) {

            unlockAndFinish()

        } else {

            wrongPasswordLabel.visibility = View.VISIBLE
            passcodeAccepted = false
            clearPin()
        }
    }

    /**
     * The length guard keeps the code at four digits at most. The second check still runs when
     * nothing was added. Typing 1, 2, 3 leaves length 3, which hides the label, and a fourth digit
     * reaches checkPin.
     */
    private fun appendDigit(num: Int) {
        if (pinCode.length < 4) {
            pinCode.append(num.toString())
            updateDigitMasks()
        }
        if (pinCode.length >= 4) {
            checkPin()
        } else {
            wrongPasswordLabel.visibility = View.INVISIBLE
        }
    }

    /**
     * Reached from a matching PIN, from the biometric callback and from a successful confirmation
     * result. The flag is set before finish so that syncUsageTime sees the unlock.
     */
    private fun unlockAndFinish() {
        passcodeAccepted = true
        setResult(Activity.RESULT_FIRST_USER)
        finish()
    }

    /**
     * index is increased before the comparison, so index - 1 is the current child. With two digits
     * typed and four children, views 0 and 1 get the filled drawable and views 2 and 3 get the
     * empty one.
     */
    private fun updateDigitMasks() {
        val childCount = digitsWrapper.childCount
        if (childCount > 0) {
            var index = 0
            while (true) {
                val digitView = digitsWrapper.getChildAt(index++)
                digitView.setBackgroundResource(if (index - 1 < pinCode.length) R.drawable.pin_digit_filled else R.drawable.pin_digit_empty)
                if (index >= childCount) break
            }
        }
        updateButtonVisibility()
    }

    /**
     * TextUtils.equals treats a null stored PIN as unequal to any typed string, so a user with no
     * stored PIN never passes this check.
     */
    private val isPinCorrect: Boolean get() = TextUtils.equals(userDataCache.getPin(userDataCache.login), pinCode.toString())

    private fun initViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)
        findViewById<TextView>(R.id.app_name).text = "Camera Viewer"
        wrongPasswordLabel = findViewById(R.id.wrong_password_label)
        wrongPasswordLabel.visibility = View.INVISIBLE
        // Buttons are looked up by the names btn_0 to btn_9, and each listener captures its own
        // digit value.
        for (digit in 0..9) {
            val buttonView = findViewById<Button>(
                resources.getIdentifier(
                    "btn_$digit",
                    "id",
                    packageName
                )
            )
            buttonView.setOnClickListener { appendDigit(digit) }
            buttonView.text = digit.toString()
            buttonViews += buttonView
        }
        val forgotPassword = findViewById<View>(R.id.forgotPasswordButton)
        forgotPassword.setOnClickListener(View.OnClickListener {
            analytics.logEvent(
                "\u041a\u043e\u0434-\u043f\u0430\u0440\u043e\u043b\u044c",
                "ForgotPassword",
                "\u0417\u0430\u0431\u044b\u043b\u0438 \u043f\u0430\u0440\u043e\u043b\u044c?"
            )

            // With no user, a tap only logs the analytics event.
            val user = cameraFilter.userOrNull ?: return@OnClickListener
            // A phone login with approval goes to OTP confirmation, which may be null if no OTP
            // feature is registered. An email login goes to credentials confirmation. Any other
            // case opens nothing.
            val intent = when {
                get<ApprovalChecker>().isApproved() && user.loginType == LoginType.PHONE ->
                    FeatureRegistry.getOtpLoginFeature()?.getOtpConfirmationIntent(this)

                user.loginType == LoginType.EMAIL ->
                    LoginActivity.createCredentialsConfirmationIntent(this)

                else -> null
            }

            intent?.let {
                // Request code 100 is matched in onActivityResult, where RESULT_OK unlocks.
                startActivityForResult(it, 100)
            }
        })

        binding.buttonDelete.setOnClickListener {
            deleteLastDigit()
        }

        binding.buttonFingerprint.setOnClickListener {
            startBiometricPrompt()
        }

        buttonViews += forgotPassword
        buttonViews += binding.buttonDelete
        buttonViews += binding.buttonFingerprint

        digitsWrapper = findViewById(R.id.digits_wrapper)
        val digitMaskSize = resources.getDimension(R.dimen.passcode_digit_mask_size).toInt()
        val layoutParams = LinearLayout.LayoutParams(digitMaskSize, digitMaskSize)
        layoutParams.setMargins(digitMaskSize, 0, digitMaskSize, 0)
        // Four mask views match the four-digit limit in appendDigit.
        for (i in 0..3) {
            val digitView = View(this)
            digitView.setBackgroundResource(R.drawable.pin_digit_empty)
            digitsWrapper.addView(digitView, layoutParams)
        }
        forgotPasswordText = findViewById(R.id.forgot_password_text)
        val keyboardTableLayout = findViewById<View>(R.id.keyboard_table)
        // Measured sizes exist only after layout. The listener removes itself first so it runs
        // just once.
        keyboardTableLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                keyboardTableLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                postForgotTextResize(10)
                // The keypad is treated as four rows by three columns. For example, a table 800
                // high and 600 wide with an 8 margin gives min(200, 200) - 16 = 184 per button.
                val buttonSize =
                    (min(keyboardTableLayout.measuredHeight / 4, keyboardTableLayout.measuredWidth / 3) - 2 * resources.getDimension(
                        R.dimen.pin_button_margin
                    )).toInt()
                for (view in buttonViews) {
                    val params = view.layoutParams
                    params.width = buttonSize
                    params.height = buttonSize
                    view.layoutParams = params
                }
            }
        })
        // The first paint with an empty entry shows the fingerprint button if biometrics are
        // enabled.
        updateDigitMasks()
        startBiometricPrompt()
    }

    private fun updateButtonVisibility() {
        // Below API 23 the fingerprint button is always hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            binding.buttonFingerprint.setVisible(false)
            binding.buttonDelete.setVisible(true)
            return
        }

        // The fingerprint button shows only while nothing is typed; otherwise the delete button
        // takes its place.
        if (pinCode.toString().isEmpty() && biometricApprover.isEnabled) {
            binding.buttonFingerprint.setVisible(true)
            binding.buttonDelete.setVisible(false)
        } else {
            binding.buttonFingerprint.setVisible(false)
            binding.buttonDelete.setVisible(true)
        }
    }

    /**
     * Only success is handled, so a cancelled or failed prompt leaves the user on the PIN pad.
     */
    private fun startBiometricPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && biometricKey != null && biometricApprover.isEnabled
        ) {
            val biometricCallback = object: BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    unlockAndFinish()
                }
            }
            val biometricPrompt = BiometricPrompt(this, executor, biometricCallback)
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.appName))
                    .setDescription(getString(R.string.biometric_dialog_desc))
                    .setNegativeButtonText(getString(R.string.cancel))
                    .build()
            // The crypto object comes from biometricKey, so the prompt authenticates against that
            // key.
            biometricPrompt.authenticate(promptInfo, biometricKey!!.cryptoObject())
        }
    }

    private fun clearPin() {
        pinCode.clear()
        updateDigitMasks()
    }

    /**
     * On an empty entry this only refreshes the masks and buttons.
     */
    private fun deleteLastDigit() {
        if (pinCode.isNotEmpty()) {
            pinCode.deleteCharAt(pinCode.lastIndex)
        }
        updateDigitMasks()
    }

    // Shrinks the text step by step while it takes more than two lines
    private fun postForgotTextResize(repeat: Int) {
        // Posting waits until the text is laid out so that lineCount is valid. Each pass adds a
        // 0.9 relative-size span over the whole text and posts again, stopping once the text fits
        // in two lines or repeat reaches 0. A start of 10 allows at most 11 passes.
        forgotPasswordText.post {
            if (forgotPasswordText.lineCount > 2) {
                var text = forgotPasswordText.text
                if (text !is SpannableString) {
                    text = SpannableString(text)
                }
                (text as SpannableString).setSpan(
                    RelativeSizeSpan(0.9f),
                    0, text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                forgotPasswordText.text = text
                if (repeat > 0) {
                    postForgotTextResize(repeat - 1)
                }
            }
        }
    }

    override fun syncUsageTime() {
        // Usage time is kept after an unlock or when the screen was opened from the passcode
        // editor; otherwise it is cleared.
        if (!passcodeAccepted && !isSenderPasscodeEditor) {
            usageTimeManager.unsetUsageTime()
        } else {
            usageTimeManager.updateUsageTime()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            unlockAndFinish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * When opened with sender APPLICATION, back cannot dismiss the lock. The task goes to the
     * background instead, and if that fails the home screen is started. Other senders use the
     * normal back behaviour.
     */
    override fun onBackPressed() {

        val sender = intent.getStringExtra("SENDER")
        if (sender == "PASSCODE_EDITOR") {
            super.onBackPressed()
        } else if (sender == "APPLICATION") {
            if (!moveTaskToBack(true)) {
                val startMain = Intent()
                startMain.action = Intent.ACTION_MAIN
                startMain.addCategory(Intent.CATEGORY_HOME)
                startActivity(startMain)
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PasscodeControllerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
        // Canceled is the default result, so leaving without unlocking reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)

        // If the auth state turns false, the logout scenario runs and the lock screen closes.
        authController.authStateLiveData.liveData.observe(this) { state ->
            if (state == false) {
                loginScenarioHandler.runLogoutScenario(
                    authController.authStateLiveData.error.value,
                    partnerInfoStore.partnerInfoLiveData.liveData.value,
                    "logout",
                    this
                )
                finish()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores partly typed digits after recreation; a missing key gives an empty entry.
        val savedPin = savedInstanceState.getString(PASSCODE_TAG)
        pinCode.clear()
        pinCode.append(savedPin ?: "")
        updateDigitMasks()
    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
        // Usage time is cleared every time the lock comes to the front, until an unlock updates it
        // again in syncUsageTime.
        usageTimeManager.unsetUsageTime()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The entry is written before calling super so it is part of the saved state.
        outState.putString(PASSCODE_TAG, pinCode.toString())
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val PASSCODE_TAG = "pin"
    }

}
