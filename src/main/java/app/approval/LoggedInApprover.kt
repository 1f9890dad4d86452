/*
 * Enabled whenever the user data cache holds a non-null login, checked on every read.
 */
package app.approval

import com.zentarix.client.common.Toggleable
import com.zentarix.client.model.cache.userdata.UserDataCache

class LoggedInApprover(private val userDataCache: UserDataCache) : Toggleable {
    override val isEnabled: Boolean
        get() = userDataCache.login != null
}
