/*
 * An ArrayList carrying one side value guarded by the list's monitor; getValue casts unchecked and
 * returns null until set.
 */
package app.buffer;

import java.util.ArrayList;

public class SetOnceList<T> extends ArrayList<T> {
    private Object value;

    public synchronized <V> V getValue() {
        return (V) value;
    }

    // Only the first non-null value is kept.
    public synchronized <V> void setValueOnce(V value) {
        if ( this.value == null ) {
            this.value = value;
        }
    }
}
