/*
 * Passes the wrapped toggle's state through unchanged, read again on each access.
 */
package app.approval

import com.zentarix.client.common.Toggleable

class DebugApprover(private val debugApprover: Toggleable) : Toggleable {
    override val isEnabled: Boolean get() = debugApprover.isEnabled
}
