/*
 * src is never read, and a length of 0 gives an empty string.
 */
package com.zentarix.sdk.network.utils.valuemapper

/**
 * Hides a value behind length mask characters, whatever its own length, e.g. "****".
 */
class FixedLengthMask(private val maskChar: Char, private val length: Int) : StringMapper {
    override fun map(src: String): String = maskChar.toString().repeat(length)
}
