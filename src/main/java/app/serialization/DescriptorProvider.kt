/*
 * Generic interface with one read-only property, the descriptor of how T is serialized.
 */
package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Supplies a kotlinx.serialization descriptor for T. Kotlin, so that implementations can override
 * descriptor as a property.
 */
interface DescriptorProvider<T> {

    val descriptor: SerialDescriptor
}
