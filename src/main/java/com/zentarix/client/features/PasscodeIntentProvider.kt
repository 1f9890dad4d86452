/*
 * IntentFactory that gives an intent opening the passcode entry screen, built by
 * EnterPasscodeController from the calling Activity.
 */
package com.zentarix.client.features

import android.app.Activity
import android.content.Intent
import com.zentarix.client.common.IntentFactory
import com.zentarix.client.ui.settings.EnterPasscodeController

class PasscodeIntentProvider: IntentFactory {
    override fun createIntent(from: Activity): Intent {
        return EnterPasscodeController.createStartIntent(from)
    }
}
