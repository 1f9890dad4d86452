/*
 * Each mapper receives the previous one's output, so later mappers see text already masked. map
 * holds the lock for the whole pass, so changes made through withEntries wait until it ends.
 */
package com.zentarix.sdk.network.utils.valuemapper

/**
 * Applies its mappers one after the other, in the order their keys were first put. The entries
 * are read and changed only through withEntries, under one lock.
 */
class SequentialStringMapper : StringMapper {

    private val entries = LinkedHashMap<String, StringMapper>()

    fun <R> withEntries(block: MutableMap<String, StringMapper>.() -> R): R = synchronized(entries) {
        entries.block()
    }

    override fun map(src: String): String = withEntries {
        values.fold(src) { text, mapper -> mapper.map(text) }
    }
}
