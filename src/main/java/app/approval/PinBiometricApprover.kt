/*
 * Enabled only when the biometric toggle is on and the cache reports pin biometrics enabled for
 * the current login; the cache is not queried when the toggle is off.
 */
package app.approval

import com.zentarix.client.common.Toggleable
import com.zentarix.client.model.cache.userdata.UserDataCache

class PinBiometricApprover(
    private val biometricApprover: Toggleable,
    private val userDataCache: UserDataCache
) : Toggleable {
    override val isEnabled: Boolean get() = biometricApprover.isEnabled && userDataCache.isPinBiometricEnabled(userDataCache.login)
}
