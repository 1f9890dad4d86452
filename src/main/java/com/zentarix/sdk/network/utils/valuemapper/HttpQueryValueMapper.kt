/*
 * The lookbehind lets name match only at the start or after ?, & or whitespace; the value ends at
 * & or whitespace.
 */
package com.zentarix.sdk.network.utils.valuemapper

/**
 * Masks name=value in a URL query or a form body.
 */
class HttpQueryValueMapper(name: String, valueMapper: StringMapper) : NamedStringMapper(name, valueMapper) {
    override val pattern = Regex("(?<=^|[?&\\s])${Regex.escape(name)}=([^&\\s]+)")
}
