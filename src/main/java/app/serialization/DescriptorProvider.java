package app.serialization;

import kotlinx.serialization.descriptors.d_2;

/**
 * Supplies a kotlinx.serialization descriptor, typed d_2, for T.
 */
public interface DescriptorProvider<T> {

    d_2 getDescriptor();
}
