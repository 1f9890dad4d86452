package objectserializer

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Shared empty array returned for null or empty lists
 */
private val EMPTY_DESCRIPTORS: Array<SerialDescriptor> = emptyArray()

/**
 * Converts a list of descriptors to an array; null or empty lists give the shared empty array
 */
fun List<SerialDescriptor>?.toDescriptorArray(): Array<SerialDescriptor> {
    // Null and empty both return the one shared zero-length array, so no allocation happens here.
    return if (this.isNullOrEmpty()) {
        EMPTY_DESCRIPTORS
    } else {
        this.toTypedArray()
    }
}
