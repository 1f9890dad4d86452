/*
 * Subclasses supply the regex. map rewrites each match by swapping only group 1 for its masked
 * form, keeping the name and separators.
 */
package com.zentarix.sdk.network.utils.valuemapper

/**
 * Masks the value that stands under name in a string; valueMapper masks the value itself.
 */
abstract class NamedStringMapper(
    val name: String,
    val valueMapper: StringMapper
) : StringMapper {

    /**
     * Group 1 of the pattern must be the value.
     */
    protected abstract val pattern: Regex

    override fun map(src: String): String = pattern.replace(src) { match ->
        val value = match.groups[1] ?: return@replace match.value
        // Offsets are made relative to the match: in "a=xyz" matched at 4, the value at 6..8
        // becomes range 2 until 5.
        match.value.replaceRange(value.range.first - match.range.first, value.range.last - match.range.first + 1, valueMapper.map(value.value))
    }
}
