/*
 * An empty secret leaves src as it is. Otherwise the secret is masked once, and that mask replaces
 * every occurrence.
 */
package com.zentarix.sdk.network.utils.valuemapper

/**
 * Masks every plain occurrence of a known secret, wherever it stands.
 */
class PlainStringMapper(private val secret: String, private val valueMapper: StringMapper) : StringMapper {
    override fun map(src: String): String =
        if (secret.isEmpty()) src else src.replace(secret, valueMapper.map(secret))
}
