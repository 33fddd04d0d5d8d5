/*
 * Two-level hash map of counters. get returns 0 when either level is missing, set creates the
 * inner map on demand, and add and increment read, add and write back.
 */
package app.keyselect.scores;

import java.util.HashMap;
import java.util.Map;

/** An int count per pair of keys; absent pairs count 0. */
public class CountMap<K1, K2> implements IntPairMap<K1, K2> {

    public Map<K1, Map<K2, Integer>> map = new HashMap<>();

    public int get(K1 key1, K2 key2) {
        Map<K2, Integer> inner = map.get(key1);
        if (inner == null) {
            return 0;
        }
        Integer value = inner.get(key2);
        return value == null ? 0 : value;
    }

    public void set(K1 key1, K2 key2, int value) {
        Map<K2, Integer> inner = map.get(key1);
        if (inner == null) {
            inner = new HashMap<>();
            map.put(key1, inner);
        }
        inner.put(key2, value);
    }

    /**
     * Not atomic. A negative amount lowers the count, which can go below 0, and a result of 0 is
     * stored, not removed.
     */
    public void add(K1 key1, K2 key2, int amount) {
        set(key1, key2, get(key1, key2) + amount);
    }

    public void increment(K1 key1, K2 key2) {
        add(key1, key2, 1);
    }

    public void clear() {
        map.clear();
    }
}
