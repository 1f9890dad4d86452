/*
 * Case-insensitive substring match, e.g. constraint "ann" matches candidate "JoAnna".
 */
package com.zentarix.client.simpleui.validatoredit.validators

internal object IgnoreCaseContains : CharSequenceMatcher {
    override fun matches(constraint: CharSequence, candidate: CharSequence): Boolean {
        return candidate.contains(constraint, ignoreCase = true)
    }
}
