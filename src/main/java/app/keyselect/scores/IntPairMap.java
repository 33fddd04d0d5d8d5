package app.keyselect.scores;

/** A map keyed by a pair of keys (see {@link CountMap}). */
public interface IntPairMap<K1, K2> {
}
