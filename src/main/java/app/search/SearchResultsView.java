/*
 * Lets a search presenter hand a finished SearchResults to its screen, on top of BaseView's calls.
 */
package app.search;

import app.ui.base2.BaseView;
import app.search.model.SearchResults;

/**
 * Search presenter's view contract; adds delivery of finished results.
 */
public interface SearchResultsView extends BaseView {
    void showResults(SearchResults results);
}
