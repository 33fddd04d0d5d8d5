/*
 * Forwards SearchView text events to SearchActivity's static helpers. A submit passes the query
 * with true and reports it as handled. Each text change is forwarded but returns false, leaving
 * SearchView's default handling in place.
 */
package app.search;

import androidx.appcompat.widget.SearchView;

import com.belbeza.lucid.mobile.app.views.search.SearchActivity;

public class SearchViewListener implements SearchView.OnQueryTextListener {

    public final SearchActivity activity;

    public SearchViewListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        SearchActivity.submitQuery(activity, query, true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        SearchActivity.changeSearchQuery(activity, newText);
        return false;
    }
}
