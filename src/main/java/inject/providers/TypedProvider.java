/*
 * Marker subtype of javax.inject Provider that adds no methods.
 */
package inject.providers;

import javax.inject.Provider;

public interface TypedProvider<T> extends Provider<T> {
}
