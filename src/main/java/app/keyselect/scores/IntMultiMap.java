/*
 * Contract for a map from each key to its distinct values, with put, remove, count, read and
 * clear.
 */
package app.keyselect.scores;

import java.util.Collection;

/** A key with a set of values. */
public interface IntMultiMap<K, V> {

    void put(K key, V value);

    void remove(K key, V value);

    /** The number of distinct values of the key. */
    int count(K key);

    /** The values of the key; empty, never null. */
    Collection<V> get(K key);

    void clear();
}
