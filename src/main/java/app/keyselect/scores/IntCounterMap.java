/*
 * Two-level map from two keys to a set of ints. addValue creates the levels on demand, removeValue
 * deletes the inner set once it is empty, and countValues reports the number of distinct values, 0
 * when anything is missing.
 */
package app.keyselect.scores;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A set of int values per pair of keys (entity, feature) -> state ids. */
public class IntCounterMap<K1, K2> {

    public Map<K1, Map<K2, Set<Integer>>> map = new HashMap<>();

    public void addValue(K1 key1, K2 key2, int value) {
        Map<K2, Set<Integer>> inner = map.get(key1);
        if (inner == null) {
            inner = new HashMap<>();
            map.put(key1, inner);
        }
        Set<Integer> values = inner.get(key2);
        if (values == null) {
            values = new HashSet<>();
            inner.put(key2, values);
        }
        // Duplicates are ignored: adding 3, 3 and 5 gives a count of 2.
        values.add(value);
    }

    public void removeValue(K1 key1, K2 key2, int value) {
        Map<K2, Set<Integer>> inner = map.get(key1);
        if (inner == null) {
            return;
        }
        Set<Integer> values = inner.get(key2);
        if (values != null) {
            values.remove(value);
            if (values.isEmpty()) {
                // The outer entry for key1 stays, even when its inner map becomes empty.
                inner.remove(key2);
            }
        }
    }

    public int countValues(K1 key1, K2 key2) {
        Map<K2, Set<Integer>> inner = map.get(key1);
        if (inner == null) {
            return 0;
        }
        Set<Integer> values = inner.get(key2);
        return values == null ? 0 : values.size();
    }
}
