/*
 * Holds objects by string key; get casts unchecked, so a type mismatch fails where the result is
 * used.
 */
package app.buffer;

import java.util.Hashtable;

public class ObjectStore {
    private Hashtable<String, Object> map = new Hashtable<>();

    public <T> T get(String key) {
        return (T) map.get(key);
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }
}
