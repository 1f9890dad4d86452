package app.approval

import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import com.zentarix.client.common.Toggleable

/**
 * Approver that checks if we can use biometry on the device
 */
class BiometricApprover(context: Context) : Toggleable {
    /**
     * This is evaluated once at construction, so biometrics enrolled later are not seen until a
     * new instance is made.
     */
    private val available: Boolean =
        BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    override val isEnabled: Boolean
        get() = available
}
