/*
 * Compares two words by the counts that map holds for them under key. With counts 3 and 5,
 * ascending puts the first word first and descending puts it last. Equal counts return 0, so a
 * stable sort keeps their order.
 */
package app.search;

import java.util.Comparator;

import app.keyselect.scores.CountMap;

/**
 * Orders the second keys of one first key of a CountMap by their counts, ascending or descending.
 */
public final class CountMapComparator implements Comparator<String> {

    public final CountMap map;
    public final boolean ascending;
    public final Integer key;

    public CountMapComparator(CountMap map, boolean ascending, Integer key) {
        this.map = map;
        this.ascending = ascending;
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(String word1, String word2) {
        int comp = Integer.compare(map.get(key, word1), map.get(key, word2));
        return ascending ? comp : -comp;
    }
}
