@file:JvmName("PhoneRegionLookup")

package com.zentarix.client.ui

import android.content.Context
import com.zentarix.client.common.PhoneContactReader
import app.archive.PhoneNumberBrief

private val nonDigitsPattern = Regex("\\D")

/**
 * Finds the [PhoneNumberBrief] entry whose number matches [phoneNumber].
 * Numbers match when they are equal after all non-digit chars are removed from both.
 *
 * @param context The context used to load the entries
 * @param phoneNumber The phone number to look up
 * @return The matched [PhoneNumberBrief], or null if [phoneNumber] has no digits or nothing matched
 */
fun findCountryByPhone(context: Context, phoneNumber: String): PhoneNumberBrief? {
    val simplePhone: String = nonDigitsPattern.replace(phoneNumber, "")
    // Without this, input with no digits would match any entry whose number has no digits.
    if (simplePhone.isEmpty()) {
        return null
    }
    // Only the first matching entry is returned; "+1 (555) 010-0000" is compared as "15550100000".
    return PhoneContactReader.loadPhoneContacts(context)
        .find { nonDigitsPattern.replace(it.number, "") == simplePhone }
}
