/*
 * Treats a grantee name as a phone number only when it is present, has no "@", and passes the
 * platform's global phone-number check after trimming.
 */
@file:JvmName("GranteePhoneUtils")

package com.zentarix.client.utility

import android.telephony.PhoneNumberUtils
import com.zentarix.sdk.network.data.v4.GranteePermissions

fun GranteePermissions.isGranteePhoneNumber(): Boolean {
    return granteeName.let {
        if (it == null || it.contains("@")) {
            // grantee is missing or an email
            false
        } else {
            PhoneNumberUtils.isGlobalPhoneNumber(granteeName?.trim() ?: "")
        }
    }
}
