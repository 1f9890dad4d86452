/*
 * A Toggleable whose isEnabled is always false, so every feature checked through it stays off.
 */
package app.approval

import com.zentarix.client.common.Toggleable

/**
 * The approver of the optional features that this build does not ship (OTP login,
 * registration): it approves nothing.
 */
class DefaultApprover : Toggleable {
    override val isEnabled: Boolean get() = false
}
