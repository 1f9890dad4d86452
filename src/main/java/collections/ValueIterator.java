/*
 * Walks the same alternating key and value array two slots at a time, but returns only the value
 * slot of each pair.
 */
package collections;

import counter.Counter;

public final class ValueIterator<K, V> extends MapIterator<K, V, V> {

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public V next() {
        Counter.check(hasNextKey());
        setIndex(index() + 2);
        return (V) elements()[index() - 1];
    }
}
