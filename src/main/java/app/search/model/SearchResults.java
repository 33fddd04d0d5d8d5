/*
 * Bundles a query string with its term count, full-match count, per-entity result list and word
 * list, all as public mutable fields.
 */
package app.search.model;

import java.util.List;

public class SearchResults
{
    public String query;
    public int termCount;
    public int fullMatchCount;
    public List<SearchResult> results;
    public List<String> words;

    public SearchResults(String query, int termCount, int fullMatchCount,
                         List<SearchResult> results, List<String> words)
    {
        this.query = query;
        this.termCount = termCount;
        this.fullMatchCount = fullMatchCount;
        this.results = results;
        this.words = words;
    }

    @Override
    public String toString()
    {
        // Prints only the query and the two counts; the results and words lists are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("query=").append(query);
        sb.append(",termCount=").append(termCount);
        sb.append(",fullMatchCount=").append(fullMatchCount);
        return "SearchResults[" + sb.toString() + "]";
    }
}
