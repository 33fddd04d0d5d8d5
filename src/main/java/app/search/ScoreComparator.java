/*
 * Raw Comparator ordering SearchResults best first: more positive matches, then a higher total
 * count, then a lower entityId to break ties.
 */
package app.search;

import app.search.model.SearchResult;

import java.util.Comparator;

public final class ScoreComparator implements Comparator {
    public ScoreComparator() {
        super();
    }

    public final int compare(Object o1, Object o2) {
        SearchResult result1 = (SearchResult) o1;
        SearchResult result2 = (SearchResult) o2;
        // The arguments are swapped to sort in descending order, so a result with 3 positive
        // matches comes before one with 1.
        int comp = Integer.valueOf(result2.countPositiveMatches()).compareTo(Integer.valueOf(result1.countPositiveMatches()));
        if (comp == 0) {
            comp = Integer.valueOf(result2.count).compareTo(Integer.valueOf(result1.count));
            if (comp == 0) {
                comp = Integer.valueOf(result1.entityId).compareTo(Integer.valueOf(result2.entityId));
            }
        }
        return comp;
    }
}
