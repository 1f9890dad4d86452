/*
 * Enabled when the application's flags include FLAG_DEBUGGABLE, tested by bitmask on every read of
 * isEnabled.
 */
package app.approval

import android.content.Context
import android.content.pm.ApplicationInfo
import com.zentarix.client.common.Toggleable

class DebuggableApprover(private val applicationContext: Context) : Toggleable {
    override val isEnabled: Boolean
        get() {
            return (applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }
}
