/*
 * Only quoted values match, with any spacing around the colon; numbers and null stay as they are.
 */
package com.zentarix.sdk.network.utils.valuemapper

/**
 * Masks "name":"value" in JSON text.
 */
class JsonStringValueMapper(name: String, valueMapper: StringMapper) : NamedStringMapper(name, valueMapper) {
    override val pattern = Regex("\"${Regex.escape(name)}\"\\s*:\\s*\"([^\"]*)\"")
}
