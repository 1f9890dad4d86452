package com.zentarix.client.simpleui.validatoredit.validators

/**
 * Keeps every char for which isDigit is true, Unicode digits included.
 */
fun CharSequence.extractDigits(): CharSequence {
    return filter { it.isDigit() }
}

// Strips a leading alias digit or the prefix digits, then puts the prefix in front
fun CharSequence.getPreparedPhoneNumber(
    prefix: String?,
    aliases: Set<Char>
): CharSequence {
    // A Set's toString is bracketed and comma-separated, so only the digits are kept. For aliases
    // {'8'} the pattern is "\A8".
    val aliasRegex = "\\A${aliases.toString().extractDigits()}".takeIf { aliases.isNotEmpty() }?.toRegex()

    val prefixRegex = prefix?.let { "\\A${it.extractDigits()}" }?.toRegex()

    val prefixes = listOfNotNull(aliasRegex, prefixRegex)

    val number = extractDigits()

    // With no prefix and no aliases, or no digits, the input is returned unchanged, not reduced to
    // digits.
    if (prefixes.isEmpty() || number.isBlank()) {
        return this
    }

    // The alias is stripped first, then the prefix digits. With prefix "+7" and aliases {'8'}, "8
    // 912 345-67-89" gives "9123456789", which becomes "+79123456789".
    val user = prefixes.fold(number) { acc, regex ->
        regex.replace(acc, "")
    }

    return "${prefix.orEmpty()}$user"
}

fun CharSequence.isValidPhoneNumber(prefix: String?): Boolean {
    if (prefix == null) {
        return true
    }
    // For "+79123456789" with prefix "+7": 11 - 2 + 1 = 10, so it is valid.
    val digits = extractDigits().toString()
    // Ten digits are expected besides the prefix; the +1 offsets one non-digit character of the prefix
    return contains(prefix) && (digits.length - prefix.length + 1) == 10
}
