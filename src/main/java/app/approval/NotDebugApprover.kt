/*
 * Inverts the wrapped toggle and reads it again on every access.
 */
package app.approval

import com.zentarix.client.common.Toggleable

class NotDebugApprover(private val debugApprover: Toggleable) : Toggleable {
    override val isEnabled: Boolean get() = !debugApprover.isEnabled
}
