/*
 * Marker interface with no members; SearchPresenter implements it.
 */
package app.search;

public interface SearchTag {
}
