/*
 * Raw Comparator ordering SearchResult objects by ascending entityId; any other object type fails
 * the cast.
 */
package app.search;

import app.search.model.SearchResult;

import java.util.Comparator;

public final class IdComparator implements Comparator {
    public IdComparator() {
        super();
    }

    public final int compare(Object o1, Object o2) {
        SearchResult result1 = (SearchResult) o1;
        SearchResult result2 = (SearchResult) o2;
        return Integer.valueOf(result1.entityId).compareTo(Integer.valueOf(result2.entityId));
    }
}
