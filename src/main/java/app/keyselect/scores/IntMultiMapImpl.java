/*
 * Backs each key with a LinkedHashSet, so get returns values in first-insertion order and count is
 * the size of the set.
 */
package app.keyselect.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** {@link IntMultiMap} with set semantics: a value put twice for a key is held once. */
public class IntMultiMapImpl<K, V> implements IntMultiMap<K, V> {

    public Map<K, Set<V>> map = new HashMap<>();

    @Override
    public void put(K key, V value) {
        Set<V> values = map.get(key);
        if (values == null) {
            values = new LinkedHashSet<>();
            map.put(key, values);
        }
        values.add(value);
    }

    @Override
    public void remove(K key, V value) {
        Set<V> values = map.get(key);
        if (values != null) {
            values.remove(value);
            if (values.isEmpty()) {
                // Empty sets are dropped, so for a fully emptied key count is 0 and get returns
                // the empty set.
                map.remove(key);
            }
        }
    }

    @Override
    public int count(K key) {
        Set<V> values = map.get(key);
        return values == null ? 0 : values.size();
    }

    @Override
    public Collection<V> get(K key) {
        Set<V> values = map.get(key);
        // The live set is returned, so later puts and removes show through it; the empty set
        // returned for a missing key cannot be modified.
        return values == null ? Collections.<V>emptySet() : values;
    }

    @Override
    public void clear() {
        map.clear();
    }
}
