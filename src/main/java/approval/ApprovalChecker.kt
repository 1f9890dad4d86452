/*
 * Reads the approver's isEnabled on each call, so a change in the Toggleable is seen at once.
 */
package approval

import com.zentarix.client.common.Toggleable

/**
 * Tells whether the OTP login may be used; it follows the approver that the login scenarios use
 * for that feature.
 */
class ApprovalChecker(private val otpFeatureApprover: Toggleable) {
    fun isApproved(): Boolean = otpFeatureApprover.isEnabled
}
