/*
 * Groups values in a per-key ArrayList created on first put. Unlike the set-based maps, a value
 * put twice is stored twice, and order is insertion order.
 */
package app.keyselect.scores;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Values grouped by key: state id -> the ids of the entities scored for it. */
public class NormalScoreMap<K, V> implements NormalScoreResult<K, V> {

    public Map<K, List<V>> map = new HashMap<>();

    public void put(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }
}
