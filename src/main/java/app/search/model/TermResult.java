/*
 * Pairs a term string with its TermMatch, both fixed at construction.
 */
package app.search.model;

public class TermResult
{
    public final String term;
    public final TermMatch match;

    public TermResult(String term, TermMatch match)
    {
        this.term = term;
        this.match = match;
    }
}
