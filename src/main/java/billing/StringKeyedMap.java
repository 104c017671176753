/*
 * A HashMap keyed by strings, with contains as a shorthand for containsKey.
 */
package billing;

import java.util.HashMap;

public class StringKeyedMap<V> extends HashMap<String, V> {
    public boolean contains(String k) { return containsKey(k); }
}
