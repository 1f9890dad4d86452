/*
 * Starts OTP login and supplies Intents for its login and confirmation screens.
 */
package com.zentarix.feature.abstraction

import android.content.Context
import android.content.Intent

interface OtpLoginFeature {
    fun init()
    fun getOtpLoginActivityIntent(context: Context): Intent
    fun getOtpConfirmationIntent(context: Context): Intent
}
