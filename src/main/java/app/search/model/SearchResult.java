/*
 * Holds an entity id and a count, plus a mutable list of string and integer pairs that callers
 * fill in.
 */
package app.search.model;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class SearchResult
{
    public final int entityId;
    public final int count;
    public List<Pair<String,Integer>> matches = new ArrayList<>();

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("entityId=").append(entityId);
        sb.append(",count=").append(count);
        return "SearchResult[" + sb.toString() + "]";
    }

    public SearchResult(int entityId, int count)
    {
        this.entityId = entityId;
        this.count = count;
    }

    /**
     * Counts the pairs whose integer is above zero; for example, pairs (a,2), (b,0) and (c,1) give
     * 2.
     */
    public int countPositiveMatches()
    {
        int count = 0;

        for (Pair<String,Integer> pair : matches)
        {
            if (pair.second > 0)
                count++;
        }

        return count;
    }
}
