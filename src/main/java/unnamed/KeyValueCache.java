/*
 * Process-wide cache keyed by strings in a static Hashtable. Hashtable rejects null values, so put
 * stores a private marker for null and get turns it back into null. A stored null and a missing
 * key therefore both read as null.
 */
package unnamed;

import java.util.Hashtable;

public class KeyValueCache {

    private final static Hashtable entries = new Hashtable(11);

    private final static Object nullMarker = new Object();

    public final static Object get(String key) {
        Object value = null;
        synchronized (entries) {
            value = entries.get(key);
        }
        if (value == nullMarker) {
            value = null;
        }
        return value;
    }

    public final static void put(String key, Object value) {
        if (key == null) {
            throw new NullPointerException();
        }
        synchronized (entries) {
            entries.put(key, (value != null) ? value : nullMarker);
        }
    }
}
