/*
 * Matches when the candidate text contains the constraint anywhere, ignoring letter case.
 */
package com.zentarix.client.simpleui.validatoredit.validators

object ContainsIgnoreCaseMatcher : CharSequenceMatcher {
    override fun matches(constraint: CharSequence, candidate: CharSequence): Boolean =
        candidate.contains(constraint, true)
}
