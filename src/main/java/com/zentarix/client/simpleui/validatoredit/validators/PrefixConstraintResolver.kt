/*
 * Scores a candidate by the index of the first matcher that accepts it: 0 when it starts with the
 * constraint ignoring case, 1 when only the second matcher accepts. A blank constraint or no match
 * gives -1. For example, "ab" against "Abc" scores 0.
 */
package com.zentarix.client.simpleui.validatoredit.validators

object PrefixConstraintResolver : ValueScorer<CharSequence> {
    private val matchers: List<Pair<Int, CharSequenceMatcher>> = listOf(
        0 to StartsWithIgnoreCaseMatcher,
        1 to IgnoreCaseContains,
    )

    private object StartsWithIgnoreCaseMatcher : CharSequenceMatcher {
        override fun matches(constraint: CharSequence, candidate: CharSequence): Boolean =
            candidate.startsWith(constraint, ignoreCase = true)
    }

    override fun score(constraint: CharSequence, candidate: CharSequence): Int {
        if (constraint.isBlank()) {
            return -1
        }

        return matchers.firstOrNull { (_, matcher) ->
            matcher.matches(constraint, candidate)
        }?.first ?: -1
    }
}
