package app.keyselect.scores;

/** Result of a normal-score query grouped by key (see {@link NormalScoreMap}). */
public interface NormalScoreResult<K, V> {
}
