/*
 * Immutable holder of three search switches, all set once by the constructor.
 */
package app.search.model;

/**
 * Options of one search: keep only entities that matched every term, leave out the discarded
 * entities, and rank by score instead of by id.
 */
public class TermMatch
{
    public final boolean fullMatchesOnly;
    public final boolean excludeDiscarded;
    public final boolean sortByScore;

    public TermMatch(boolean fullMatchesOnly, boolean excludeDiscarded, boolean sortByScore)
    {
        this.fullMatchesOnly = fullMatchesOnly;
        this.excludeDiscarded = excludeDiscarded;
        this.sortByScore = sortByScore;
    }

    /**
     * Prints, for example,
     * TermMatch[fullMatchesOnly=true,excludeDiscarded=false,sortByScore=true], which is handy in
     * logs.
     */
    @Override
    public String toString()
    {
        return "TermMatch[fullMatchesOnly=" + fullMatchesOnly + ",excludeDiscarded=" + excludeDiscarded
                + ",sortByScore=" + sortByScore + "]";
    }
}
