/*
 * Compares strings by splitting each into the text before its first digit run, that run, and the
 * rest, then ordering by the text with a case-folded collator, then by the run as a number, then
 * by the rest under the same rules recursively; strings without digits, and empty or null ones,
 * fall back to simpler comparisons.
 */
package app.text

import java.text.Collator
import java.util.Locale

/**
 * Compares strings in natural order: a leading text part, then a number, then the rest.
 */
object NaturalOrder {

    /**
     * With matchEntire, the lazy first group stops at the first digit, so group 2 is the first
     * digit run: "file12b" splits into "file", "12", "b".
     */
    private val chunkPattern = "(.*?)(\\d+)(.*?)".toRegex()

    @JvmStatic
    fun compareNatural(s1: String?, s2: String?): Int {

        if (s1.isNullOrEmpty() || s2.isNullOrEmpty()) {
            return compareValues(s1, s2)
        }

        val m1 = chunkPattern.matchEntire(s1)
        val m2 = chunkPattern.matchEntire(s2)

        return if (m1 == null || m2 == null) {
            collatorComparator().compare(s1, s2)
        } else {
            buildChunkComparator().compare(m1, m2)
        }
    }

    private fun buildChunkComparator(): Comparator<MatchResult> {

        val collatorComparator = collatorComparator()

        val stringFirstComparator = Comparator<MatchResult> { a, b ->
            collatorComparator.compare(a.groupValues[1], b.groupValues[1])
        }

        val numberSecondComparator = Comparator<MatchResult> { a, b ->
            val first = stringFirstComparator.compare(a, b)

            if (first == 0) {
                // Leading zeros vanish here, so "x007" and "x7" tie and only their remainders
                // decide.
                compareValues(a.groupValues[2].toIntOrNull() ?: 0, b.groupValues[2].toIntOrNull() ?: 0)
            } else {
                first
            }
        }

        val lastStringComparator = Comparator<String> { a, b ->
            compareNatural(a, b)
        }

        return Comparator { a, b ->
            val firstNumber = numberSecondComparator.compare(a, b)

            if (firstNumber == 0) {
                // Recursing on the shorter remainder makes "a2b10" sort after "a2b9".
                lastStringComparator.compare(a.groupValues[3], b.groupValues[3])
            } else {
                firstNumber
            }
        }
    }

    private fun collatorComparator(): Comparator<String> {
        val collator = Collator.getInstance()
        return Comparator { a, b ->
            collator.compare(a.uppercase(Locale.getDefault()), b.uppercase(Locale.getDefault()))
        }
    }
}
