/*
 * Input filter that turns the first '+' or digit typed into an empty field into the prefix. It
 * reads the text before the cursor and the inserted text; every other edit passes through
 * unchanged.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

internal class PhonePrefixInputFilter(
    private val prefix: String,
    aliases: Set<Char>,
) : InputFilter {
    private val digitPattern = "[+\\d]".toRegex()

    // Characters that are replaced by the whole prefix when typed first
    private val allowedChars = (listOfNotNull(prefix.find { it.isDigit() }) + aliases).toSet()

    private var buffer: CharArray? = null

    /**
     * Returns an array longer than size, allocating twice the requested length when none fits.
     */
    private fun ensureBuffer(size: Int): CharArray =
        buffer?.takeIf { it.size > size } ?: CharArray(size * 2)

    private fun CharSequence?.readChars(start: Int, end: Int): String = when {
        this == null -> ""
        end <= start -> ""
        else -> (end - start).let { nLen ->
            ensureBuffer(nLen).let {
                TextUtils.getChars(this, start, end, it, 0)
                String(it, 0, nLen)
            }
        }
    }

    // A single digit or '+' typed into an empty field becomes the prefix, or is appended to it
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val before = dest.readChars(0, dstart)
        val char = source.readChars(start, end)

        // Rewrites only a single-character insertion with nothing but whitespace before it. With
        // prefix "+7" and alias '8', typing '8' or '7' gives "+7", while '9' gives "+79".
        return if (before.isBlank() && char.length == 1 && digitPattern.matches(char)) {
            when (allowedChars.contains(char[0])) {
                true -> prefix
                else -> prefix + char
            }
        } else {
            null
        }
    }
}
