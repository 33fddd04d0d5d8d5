package app.search;

import androidx.appcompat.widget.SearchView;

import com.belbeza.lucid.mobile.app.views.search.SearchActivity;

/**
 * Keeps the SearchActivity it was created for.
 */
public class SearchViewListener implements SearchView.l {

    public final SearchActivity activity;

    public SearchViewListener(SearchActivity activity) {
        this.activity = activity;
    }
}
