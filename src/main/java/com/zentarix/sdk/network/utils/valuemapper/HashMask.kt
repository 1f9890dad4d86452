/*
 * The prefix is always three maskChar. take gives the whole hash when hashLength is larger, and
 * none at zero.
 */
package com.zentarix.sdk.network.utils.valuemapper

import com.zentarix.sdk.network.requestsigning.sha1

/**
 * Hides a value behind the first hashLength hex digits of its SHA-1, so two log lines can still be
 * told to carry the same value, e.g. "***3f2a9c".
 */
class HashMask(private val hashLength: Int, private val maskChar: Char) : StringMapper {
    override fun map(src: String): String = "$maskChar$maskChar$maskChar" + sha1(src).take(hashLength)
}
