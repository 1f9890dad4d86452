/*
 * Runs the passcode settings screen: a select screen with the passcode and biometric switches, and
 * a two-step entry of a new passcode (enter, then re-enter). The current step is kept as the
 * PASSCODE_ACTION extra on the activity's own intent. showState writes it, and the input checks,
 * the flow step and back handling read it. While a passcode is required, turning a setting on or
 * off first goes through PasscodeController for confirmation, unless PIN_VALIDATION_COMPLETED is
 * already set; onActivityResult then applies the change. Saving writes the PIN through
 * userDataCache and sets the activity result.
 */
package com.zentarix.client.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.TextView
import com.extcam.cameraviewer.R
import com.zentarix.client.common.Toggleable
import com.zentarix.client.ui.BaseToolbarActivity
import com.zentarix.client.ui.security.PasscodeController
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.setVisible
import com.zentarix.client.widget.CheckedChangeListener
import com.zentarix.client.widget.SettingsEditableItem
import app.ui.binding.PasscodeSettingsBinding
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

class EnterPasscodeController : BaseToolbarActivity() {
    // Request codes for confirming a change through PasscodeController
    private val enablePasscodeRequestCode = 100
    private val disablePasscodeRequestCode = 200
    private val enableBiometricRequestCode = 300
    private val disableBiometricRequestCode = 301

    private val biometricApprover: Toggleable by inject(named("BiometricApprover"))
    private val biometricLockEnabledApprover: Toggleable by inject(named("BiometricLockEnabledApprover"))

    /**
     * Reports the lock as expired only when the base check says so and this screen's intent has no
     * completed PIN validation, so a confirmed session is not locked again while the screen is
     * open.
     */
    override fun isLockTimeExpired(): Boolean =
        super.isLockTimeExpired() && !isPinValidationCompleted

    /**
     * Passed to PasscodeController as REQUEST_ACTION and used by requestPinChange to pick which
     * setting a confirmation applies to.
     */
    enum class PasscodeChangeTarget {
        CHANGE_BIOMETRIC,
        CHANGE_PASSCODE_ENABLED
    }

    private lateinit var binding: PasscodeSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PasscodeSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViews()
    }

    /**
     * Resets the screen before showState reveals one step; errorText is hidden here too, so a
     * leftover error does not carry into the next step.
     */
    private fun hideAllFields() {
        binding.choosePasscodeLayout.setVisible(false)
        binding.changePasscodeLabel.setVisible(false)
        binding.enterPasscodeItem.setVisible(false)
        binding.reEnterPasscodeItem.setVisible(false)
        binding.useBiometricSwitch.setVisible(false)
        binding.errorText.setVisible(false)
    }

    /**
     * Set by createStartIntent, by savePasscode and by any RESULT_FIRST_USER result; once true,
     * requestPinChange applies changes without asking again.
     */
    private val isPinValidationCompleted: Boolean
        get() = intent.getBooleanExtra("PIN_VALIDATION_COMPLETED", false)

    /**
     * Length check for the keyboard action. It passes when there is no step or the step is not one
     * of the two entry steps. Otherwise the current step's field must hold at least 4 characters
     * after trimming, e.g. "12 " trims to 2 and fails.
     */
    private val isPasscodeInputValid: Boolean
        get() {
            val action = intent.getSerializableExtra("PASSCODE_ACTION") as PasscodeState?
                ?: return true
            when (action) {
                PasscodeState.ENTER_PASSCODE ->
                    if (binding.enterPasscodeItem.text.trim().length >= 4) {
                        return true
                    }
                PasscodeState.RE_ENTER_PASSCODE ->
                    if (binding.reEnterPasscodeItem.text.trim().length >= 4) {
                        return true
                    }
                else -> return true
            }
            return false
        }

    /**
     * Gate for advancePasscodeFlow. The first step needs 4 or more trimmed characters. The second
     * step passes only when both fields match: equal length but different text shows the mismatch
     * error, while differing lengths fail quietly, so 12 against 1234 just waits for more input.
     * Any other step passes and hides the error.
     */
    private fun validatePasscodeInput(action: PasscodeState?): Boolean {
        if (action == null) return true

        val firstPasswordText = binding.enterPasscodeItem.text.trim()
        if (action == PasscodeState.ENTER_PASSCODE && firstPasswordText.length < 4) {
            return false
        }

        val secondPasswordText = binding.reEnterPasscodeItem.text.trim()
        var valid = true

        if (action == PasscodeState.RE_ENTER_PASSCODE) {
            if (firstPasswordText.length == secondPasswordText.length) {
                if (!TextUtils.equals(firstPasswordText, secondPasswordText)) {
                    binding.errorText.text = getString(R.string.passcode_dont_match_error)
                    binding.errorText.visibility = View.VISIBLE
                } else {
                    return true
                }
            }
            valid = false
        } else {
            binding.errorText.visibility = View.GONE
        }

        return valid
    }

    /**
     * Moves one step forward from the step stored in the intent, once validatePasscodeInput
     * agrees: no step or select goes to enter, enter goes to re-enter, and re-enter saves. Called
     * from the text watcher, the keyboard action and the change label.
     */
    private fun advancePasscodeFlow() {
        val action = intent.getSerializableExtra("PASSCODE_ACTION") as PasscodeState?
        if (!validatePasscodeInput(action)) {
            return
        }

        if (action == null) {
            showState(PasscodeState.SELECT_PASSCODE_STATE)
        } else {
            when (action) {
                PasscodeState.ENTER_PASSCODE -> showState(PasscodeState.RE_ENTER_PASSCODE)
                PasscodeState.RE_ENTER_PASSCODE -> {
                    // Outside change-PIN mode, a new passcode turns biometric unlock on when the
                    // biometric approver is enabled; updateBiometricSetting itself writes only
                    // when isTrialExpired() is true.
                    if (biometricApprover.isEnabled && !intent.getBooleanExtra("STARTED_TO_CHANGE_PIN", false)) {
                        updateBiometricSetting(true)
                    }
                    saveNewPasscode()
                }
                PasscodeState.SELECT_PASSCODE_STATE -> showState(PasscodeState.ENTER_PASSCODE)
                else -> throw RuntimeException("Unknown state!")
            }
        }
    }

    private fun saveNewPasscode() {
        hideKeyboard()
        // Saves the second field, which validatePasscodeInput has just matched against the first.
        savePasscode(binding.reEnterPasscodeItem.text.toString().trim())

        // In change-PIN mode (createStartIntent) the screen closes with RESULT_OK, replacing the
        // RESULT_FIRST_USER set by savePasscode; otherwise it returns to the select screen with
        // the biometric switch refreshed.
        if (intent.getBooleanExtra("STARTED_TO_CHANGE_PIN", false)) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showState(PasscodeState.SELECT_PASSCODE_STATE)
            refreshBiometricSwitch()
        }
    }

    /**
     * With a passcode already required, any toggle needs confirmation first; without one,
     * switching on starts entry directly and switching off does nothing here.
     */
    private fun onPasscodeToggled(enabled: Boolean) {
        if (isPasscodeRequired()) {
            requestPinChange(PasscodeChangeTarget.CHANGE_PASSCODE_ENABLED, enabled)
        } else {
            if (enabled) {
                showState(PasscodeState.ENTER_PASSCODE)
            }
        }
    }

    /**
     * Touches the biometric switch only while a passcode is required; otherwise it stays as
     * hideAllFields left it. It is visible when biometrics are available and checked from the
     * stored lock setting.
     */
    private fun refreshBiometricSwitch() {
        if (isPasscodeRequired()) {
            binding.useBiometricSwitch.setVisible(biometricApprover.isEnabled)
            binding.useBiometricSwitch.setCheckedSilently(biometricLockEnabledApprover.isEnabled)
        }
    }

    /**
     * Logs and stores the biometric flag for the current login only when isTrialExpired() returns
     * true; userDataCache.login must be non-null here, as !! throws otherwise.
     */
    private fun updateBiometricSetting(enabled: Boolean) {
        if (isTrialExpired()) {
            analytics.logEvent("Код-пароль", "BiometricChanged", "Защита биометрией " + (if (enabled) "включена" else "отключена"))
            userDataCache.setPinBiometricEnabled(userDataCache.login!!, enabled)
        }
    }

    /**
     * Marks the activity's own intent so isPinValidationCompleted and isLockTimeExpired see the
     * confirmation; callers ignore the returned intent.
     */
    private fun markPinValidationCompleted(): Intent {
        return intent.putExtra("PIN_VALIDATION_COMPLETED", true)
    }

    private fun focusEditField(item: SettingsEditableItem) {
        // Posting runs the focus request after the current UI work, once the field just made
        // visible by showState can take focus; the keyboard is requested only if the input service
        // is available.
        item.post {
            item.requestFocus()

            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.showSoftInput(item.editor, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Applies the change at once when the PIN is already confirmed. Otherwise it opens
     * PasscodeController with a request code chosen by target and direction, e.g. switching
     * biometrics off uses 301, and onActivityResult finishes the change.
     */
    private fun requestPinChange(target: PasscodeChangeTarget, enable: Boolean) {
        if (isPinValidationCompleted) {
            when (target) {
                PasscodeChangeTarget.CHANGE_PASSCODE_ENABLED -> applyPasscodeEnabledChange(enable)
                PasscodeChangeTarget.CHANGE_BIOMETRIC -> applyBiometricChange(enable)
                else -> throw IllegalStateException()
            }
        } else {
            val intent = Intent(this, PasscodeController::class.java)
            intent.putExtra("SENDER", "PASSCODE_EDITOR")
            intent.putExtra("REQUEST_ACTION", target)
            val requestCode: Int
            when (target) {
                PasscodeChangeTarget.CHANGE_PASSCODE_ENABLED -> requestCode = if (enable) enablePasscodeRequestCode else disablePasscodeRequestCode
                PasscodeChangeTarget.CHANGE_BIOMETRIC -> requestCode = if (enable) enableBiometricRequestCode else disableBiometricRequestCode
                else -> throw IllegalStateException()
            }

            startActivityForResult(intent, requestCode)
        }

    }

    /**
     * Shows one step and records it as PASSCODE_ACTION, which the other methods read as the
     * current step. Clearing a field here fires the text watcher with length 0, which the watcher
     * ignores.
     */
    private fun showState(action: PasscodeState) {
        hideAllFields()

        when (action) {
            PasscodeState.ENTER_PASSCODE -> {
                binding.enterPasscodeItem.visibility = View.VISIBLE
                binding.enterPasscodeItem.text = null
                focusEditField(binding.enterPasscodeItem)
                setTitle(R.string.passcode)
            }
            PasscodeState.RE_ENTER_PASSCODE -> {
                binding.reEnterPasscodeItem.visibility = View.VISIBLE
                binding.reEnterPasscodeItem.text = null
                focusEditField(binding.reEnterPasscodeItem)
                setTitle(R.string.passcode)
            }
            PasscodeState.SELECT_PASSCODE_STATE -> {
                hideKeyboard()
                binding.choosePasscodeLayout.visibility = View.VISIBLE

                val isEnabled = isPasscodeRequired()
                binding.changePasscodeLabel.visibility = if (isEnabled) View.VISIBLE else View.GONE
                binding.usePasscodeSwitch.setCheckedSilently(isEnabled)
                refreshBiometricSwitch()
                setTitle(R.string.passcode_lock)
            }
        }

        // Written after the fields change, so while showState runs, the extra still holds the
        // previous step.
        intent.putExtra("PASSCODE_ACTION", action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // RESULT_FIRST_USER is the success code from PasscodeController; any such result marks the
        // PIN as confirmed before the request code is checked, so later toggles skip confirmation.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            markPinValidationCompleted()
        }

        if (requestCode == enablePasscodeRequestCode) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                applyPasscodeEnabledChange(true)
            } else {
                // On cancel, redraws the select screen so the passcode switch returns to the
                // stored state.
                showState(PasscodeState.SELECT_PASSCODE_STATE)
            }
        } else if (requestCode == disablePasscodeRequestCode) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                applyPasscodeEnabledChange(false)
            }
            // Redrawn whether or not the disable was confirmed.
            showState(PasscodeState.SELECT_PASSCODE_STATE)
        } else if (requestCode == enableBiometricRequestCode) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                if (biometricApprover.isEnabled) {
                    updateBiometricSetting(true)
                }
            } else {
                // A cancelled enable puts the switch back unchecked; the disable branch below
                // mirrors this by rechecking it.
                binding.useBiometricSwitch.setCheckedSilently(false)
            }
        } else if (requestCode == disableBiometricRequestCode) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                if (biometricApprover.isEnabled) {
                    updateBiometricSetting(false)
                }
            } else {
                binding.useBiometricSwitch.setCheckedSilently(true)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Stores the PIN for the current login, with null meaning passcode off; with no login, nothing
     * is stored, logged or set as a result. A saved PIN also counts as validation and refreshes
     * the usage time.
     */
    private fun savePasscode(password: String?) {
        val login = userDataCache.login ?: return

        analytics.logEvent("Код-пароль", "BiometricChanged", "Защита кодом-паролем " + (if (password == null) "отключена" else "включена"))

        userDataCache.setPin(login, password)
        markPinValidationCompleted()
        userDataCache.updateUsageTime()

        // Reports a change to the caller with the same success code this screen accepts from
        // PasscodeController; saveNewPasscode may replace it with RESULT_OK.
        setResult(Activity.RESULT_FIRST_USER)
    }

    /**
     * Back steps within entry: re-enter goes to enter, and enter goes to select. The screen is
     * left from select, with no step, or from the enter step in change-PIN mode, since that mode
     * starts on enter.
     */
    override fun onBackPressed() {
        val action = intent.getSerializableExtra("PASSCODE_ACTION") as PasscodeState?
        if (action != null &&
            action != PasscodeState.SELECT_PASSCODE_STATE &&
            (!intent.getBooleanExtra("STARTED_TO_CHANGE_PIN", false) || action != PasscodeState.ENTER_PASSCODE)
        ) {
            when (action) {
                PasscodeState.ENTER_PASSCODE -> showState(PasscodeState.SELECT_PASSCODE_STATE)
                PasscodeState.RE_ENTER_PASSCODE -> showState(PasscodeState.ENTER_PASSCODE)
                else -> throw RuntimeException("Unknown state!")
            }
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Shows the step from the intent, or select when there is none. The biometric switch listener
     * is attached only after that, so the initial refreshBiometricSwitch runs with no listener on
     * that switch.
     */
    fun setupViews() {

        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)

        initToolbar()

        binding.errorText.visibility = View.GONE

        binding.usePasscodeSwitch.setOnCheckedChangeListener(object : CheckedChangeListener() {
            override fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
                onPasscodeToggled(isChecked)
            }
        })


        // Other editor actions return false so the field keeps its default handling; NEXT and DONE
        // are consumed, either advancing or showing the length error.
        val listener = TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_DONE) {
                return@OnEditorActionListener false
            }

            if (isPasscodeInputValid) {
                advancePasscodeFlow()
            } else {
                binding.errorText.setText(R.string.passcode_length_error)
                binding.errorText.visibility = View.VISIBLE
            }
            true
        }
        binding.enterPasscodeItem.setOnEditorActionListener(listener)
        binding.reEnterPasscodeItem.setOnEditorActionListener(listener)

        // With a passcode required, changing it needs confirmation first; otherwise
        // advancePasscodeFlow moves from select to enter.
        binding.changePasscodeLabel.setOnClickListener {
            if (isPasscodeRequired()) {
                requestPinChange(PasscodeChangeTarget.CHANGE_PASSCODE_ENABLED, true)
            } else {
                advancePasscodeFlow()
            }
        }

        // Tries to move on with every keystroke up to the PIN length
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Lengths 1 to 4 try to advance; validatePasscodeInput rejects the first step until
            // length 4, so typing 1, 2, 3, 4 moves on at the fourth digit. Length 0 comes from
            // showState clearing the field and is skipped.
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                if (length == 0) {
                    return
                }

                if (length > 4) {
                    return
                }

                advancePasscodeFlow()
            }
        }
        binding.enterPasscodeItem.addTextChangedListener(textWatcher)
        binding.reEnterPasscodeItem.addTextChangedListener(textWatcher)


        // as? gives null for a missing or non-PasscodeState extra, which falls back to the select
        // screen.
        val action = intent.getSerializableExtra("PASSCODE_ACTION") as? PasscodeState
        showState(action ?: PasscodeState.SELECT_PASSCODE_STATE)

        refreshBiometricSwitch()

        binding.useBiometricSwitch.setOnCheckedChangeListener(object : CheckedChangeListener() {
            override fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isPasscodeRequired()) {
                    requestPinChange(PasscodeChangeTarget.CHANGE_BIOMETRIC, isChecked)
                }
            }
        })
    }

    /**
     * Called after confirmation; does nothing when the biometric approver is disabled.
     */
    fun applyBiometricChange(enabled: Boolean) {
        if (biometricApprover.isEnabled) {
            updateBiometricSetting(enabled)
        }
    }

    /**
     * Enabling shows the label and the biometric switch and starts entry; the PIN is saved only
     * when entry completes. Disabling hides both and clears the PIN at once.
     */
    fun applyPasscodeEnabledChange(enabled: Boolean) {
        if (enabled) {
            binding.changePasscodeLabel.visibility = View.VISIBLE
            binding.useBiometricSwitch.setVisible(biometricApprover.isEnabled)
            showState(PasscodeState.ENTER_PASSCODE)
        } else {
            binding.changePasscodeLabel.setVisible(false)
            binding.useBiometricSwitch.setVisible(false)
            savePasscode(null)
        }
    }

    companion object {

        /**
         * Opens straight on the enter step in change-PIN mode with validation already marked, so
         * no confirmation is asked and a completed entry finishes with RESULT_OK.
         */
        fun createStartIntent(from: Activity): Intent {
            val intent = Intent(from, EnterPasscodeController::class.java)
            intent.putExtra("PIN_VALIDATION_COMPLETED", true)
            intent.putExtra("PASSCODE_ACTION", PasscodeState.ENTER_PASSCODE)
            intent.putExtra("STARTED_TO_CHANGE_PIN", true)
            return intent
        }
    }
}
