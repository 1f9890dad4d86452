/*
 * Walks a flat array of alternating keys and values two slots at a time, returning each pair as a
 * new MapEntry.
 */
package collections;

import counter.Counter;

import java.util.Map;

public final class EntryIterator<K, V> extends MapIterator<K, V, Map.Entry<? extends K, ? extends V>> {

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map.Entry<K, V> next() {
        // The index advances by two before reading, so the key is at index minus 2 and the value
        // at index minus 1.
        Counter.check(hasNextKey());
        setIndex(index() + 2);
        return new MapEntry<>((K) elements()[index() - 2], (V) elements()[index() - 1]);
    }
}
