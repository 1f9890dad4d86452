/*
 * Provides a serial descriptor for a single object instance. It is an OBJECT kind with no elements
 * and the annotations list held here, built lazily on first access.
 */
package objectserializer

import app.serialization.DescriptorProvider
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

class ObjectSerializer<T : Any>(
    serialName: String,
    private val objectInstance: T
) : DescriptorProvider<T> {

    private var annotations: List<Annotation> = emptyList()

    /**
     * Racing first reads may each build it; one result is kept.
     */
    override val descriptor: SerialDescriptor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildSerialDescriptor(serialName, StructureKind.OBJECT) {
            this.annotations = this@ObjectSerializer.annotations
            // No element descriptors (empty object), plus optional class-level annotations.
        }
    }

}
