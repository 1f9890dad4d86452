package objectserializer

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.elementDescriptors

/**
 * Computes a descriptor hash from its serial name, type parameters and the names and kinds of its elements
 */
fun SerialDescriptor.computeHash(typeParams: Array<SerialDescriptor>): Int {
    val types = typeParams

    // With no elements and no type parameters this is ((h*31 + 1)*31 + 1)*31 + 1, where h is the
    // name's hash; Int overflow wraps silently.
    return ((serialName.hashCode() * 31 + types.contentHashCode()) * 31 +
        elementDescriptors.fold(1) { hash, it -> hash * 31 + it.serialName.hashCode() }) * 31 +
        elementDescriptors.fold(1) { hash, it -> hash * 31 + it.kind.hashCode() }
}
