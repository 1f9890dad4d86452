/*
 * The single operation every mask, named mapper and chain here implements.
 */
package com.zentarix.sdk.network.utils.valuemapper

/**
 * Turns a string into another; the masks and the value mappers of the secret keeper are mappers.
 */
interface StringMapper {
    fun map(src: String): String
}
