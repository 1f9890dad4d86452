/*
 * Random alphanumeric and digit generators that share one time-seeded Random.
 */
package com.zentarix.sdk.network.utils

import java.util.Random
import kotlin.math.absoluteValue

private const val ALPHABET_SIZE = 62
private val rnd = Random(System.currentTimeMillis())

fun intToAlphaNumeric(n: Int): Char = n.encodeToAlphaNumeric()

fun Random.alphaNumericString(length: Int) =
    List(length) { nextInt(ALPHABET_SIZE) }
        .map { intToAlphaNumeric(it) }
        .joinToString(separator = "")

fun generateNumber(
    length: Int,
    prefix: String = ""
) = (0 until length).map { (rnd.nextFloat() * 9).toInt() }
    .joinToString(separator = "", prefix = prefix) { it.toString() }

/**
 * Reduces modulo 62 and then takes the absolute value, so negatives also map. For example, 5 gives
 * '5', 11 gives 'b', and -40 becomes 40, which gives 'E'.
 */
fun Int.encodeToAlphaNumeric(): Char {
    val n = (this % ALPHABET_SIZE).absoluteValue
    return if (n < 10) n.toString()[0] else
        (if (n < 36) n - 10 + 'a'.toInt() else
            n - 36 + 'A'.toInt()).toChar()
}

fun genAlphaNumericString(length: Int) = rnd.alphaNumericString(length)

fun genAlphaNumeric(length: Int) = rnd.nextInt().encodeToAlphaNumeric()
