/*
 * Scores a phone entry against a query by trying its name first and then its number, returning the
 * first score that is not -1, or -1 when neither matches.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import app.archive.PhoneNumberBrief

internal class PhoneNumberRanker(private val text: String?, private val aliases: Set<Char>) : ValueScorer<PhoneNumberBrief> {

    override fun score(constraint: CharSequence, candidate: PhoneNumberBrief): Int {
        return listOf(candidate.name, candidate.number)
            .asSequence()
            .mapIndexed { index, candidateValue ->
                val values: List<CharSequence> = listOf(constraint, candidateValue)
                // Aliases only apply to the number (second value)
                if (text != null && index == 1) {
                    // Query and number are normalized the same way so they are compared in one
                    // form.
                    values.map { it.getPreparedPhoneNumber(text, aliases) }
                } else {
                    values
                }
            }
            .map { pair ->
                PrefixConstraintResolver.score(pair[0], pair[1])
            }
            .firstOrNull { it != -1 }
            ?: -1
    }
}
