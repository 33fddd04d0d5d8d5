/*
 * Hosts the search screen, taking a query from the search field or from a view link, sending it to
 * the presenter and listing the results it returns. The SearchView listener reaches
 * submitSearchQuery and changeSearchQuery through the static bridges, and the presenter replies
 * through showResults, which fills the adapter and stores the query. lastQuery and the three match
 * flags are kept across recreation in the saved-state bundle, and onResume submits lastQuery again
 * so the list is rebuilt. Tapping a result opens an entity screen, "show more" widens the
 * adapter's visible limit, and the options button toggles a bottom menu whose choices re-run the
 * search.
 */
package com.belbeza.lucid.mobile.app.views.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import app.resources.KeysApplication;
import com.belbeza.lucid.mobile.app.R;
import app.resources.ResourceConfig;
import app.ui.listeners.ActivityCallbacks;
import app.ui.base2.BaseActivity;
import app.ui.base2.BasePresenter;
import app.callback.ItemSelectionListener;
import app.callback.item.LinkItem;
import app.callback.item.ResultItem;
import app.callback.item.TextItem;
import app.search.SearchPresenter;
import app.search.SearchResultsView;
import app.search.SearchSettings;
import app.search.SearchTag;
import app.search.SearchViewListener;
import app.search.model.TermMatch;
import app.search.model.SearchResults;
import app.search.model.TermResult;
import app.ui.decoration.DividerItemDecoration;

import timber.log.Timber;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.EntityPagerActivity;
import com.belbeza.lucid.mobile.app.views.menu.MenuFragment;
import com.belbeza.lucid.mobile.app.views.search.adapter.SearchResultsAdapter;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements SearchResultsView, ItemSelectionListener, ActivityCallbacks {
    /**
     * Step added to the adapter's visible result limit on each "show more" tap.
     */
    private static final int PAGE_SIZE = 50;

    @BindView(R.id.search_toolbar)
    public ViewGroup mSearchToolbar;
    @BindView(R.id.search_view)
    public SearchView mSearchView;
    @BindView(R.id.back_button)
    public ImageButton mBackButton;
    @BindView(R.id.options_button)
    public ImageButton mOptionsButton;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    /**
     * Declared as SearchTag but built in onCreate as a SearchPresenter, and cast back to that type
     * for attach, search and detach.
     */
    public SearchTag presenter;
    public SearchResultsAdapter searchResultsAdapter;

    /**
     * Last query shown or to be re-run; set from a view link in handleIntent and from each
     * presenter reply in showResults.
     */
    public String lastQuery;
    /**
     * Starting values come from SearchSettings; onCreate replaces them with any saved values and
     * the options menu changes them afterwards.
     */
    public boolean matchAllWords = SearchSettings.getInstance().isEnabled(R.bool.search_match_all_words);
    public boolean searchRemainingItems = SearchSettings.getInstance().isEnabled(R.bool.search_search_remaining_items);
    public boolean sortResultCount = SearchSettings.getInstance().isEnabled(R.bool.search_sort_result_count);

    /**
     * The remaining-items option only applies when the key selector has at least one entry.
     */
    public final boolean hasRemainingItems() {
        return KeysApplication.getInstance().getKeySelector().selectionCount > 0;
    }

    /**
     * Looks up the SearchView's clear button by its AppCompat id and does nothing if the layout
     * has no such view.
     */
    public final void setSearchCloseVisible(boolean visible) {
        ImageView v = mSearchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_new);
        // Binding must follow setContentView, because the bound views are looked up in the layout
        // just inflated.
        ButterKnife.bind(this);

        // The view is attached before any search can be submitted, so results have a target to be
        // delivered to.
        presenter = new SearchPresenter();
        ((SearchPresenter) presenter).attachView(this);

        // listener for tapping search results
        searchResultsAdapter = new SearchResultsAdapter(this, Glide.with(this));
        searchResultsAdapter.setClickListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, AppUtils.getDimensionPixelSize(R.dimen.padding_normal), AppUtils.getDimensionPixelSize(R.dimen.padding_normal)));
        mRecyclerView.setAdapter(searchResultsAdapter);

        // The keys read here must match the ones written in onSaveInstanceState; a missing flag
        // falls back to its SearchSettings default.
        if (savedInstanceState != null) {
            this.lastQuery = savedInstanceState.getString("_last_query");
            this.matchAllWords = savedInstanceState.getBoolean("_match_all_words", SearchSettings.getInstance().isEnabled(R.bool.search_match_all_words));
            this.searchRemainingItems = savedInstanceState.getBoolean("_search_remaining_items", SearchSettings.getInstance().isEnabled(R.bool.search_search_remaining_items));
            this.sortResultCount = savedInstanceState.getBoolean("_sort_result_count", SearchSettings.getInstance().isEnabled(R.bool.search_sort_result_count));
        }

        Timber.d("setupSearchView...");

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Uses the searchable configuration registered for this activity's component.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.hint_search));

        // capitalize each word of the query
        mSearchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Adds to the existing IME options rather than replacing them, so the keyboard shows a
        // search action and stays out of full-screen mode.
        mSearchView.setImeOptions(mSearchView.getImeOptions() | EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // search view with listener
        SearchViewListener searchViewListener = new SearchViewListener(this);
        mSearchView.setOnQueryTextListener(searchViewListener);

        // Recolours the inner text field, found through its AppCompat id; it is skipped if the
        // field is not present.
        EditText searchTextView = mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchTextView != null) {
            searchTextView.setTextColor(this.getResources().getColor(R.color.textColorPrimary));
            searchTextView.setHintTextColor(this.getResources().getColor(R.color.textColorSecondary));
        }

        // Both buttons share onViewClicked, which tells them apart by view id.
        mBackButton.setOnClickListener(this::onViewClicked);
        mOptionsButton.setOnClickListener(this::onViewClicked);

        // Runs after the saved state is restored, so a view link in the launching intent overrides
        // the restored lastQuery.
        handleIntent(getIntent());

        // Opened from a search link with nothing to re-run: focus the field for typing.
        if (getIntent().getBooleanExtra("_on_start", false) && !app.input.util.AppUtils.hasText(lastQuery)) {
            focusSearchView(true);
        }
    }

    /**
     * Detaches before the superclass teardown so the presenter stops referring to this activity.
     */
    @Override
    public void onDestroy() {
        ((BasePresenter) presenter).detachView();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.d("onResume...");

        // Submitting lastQuery again rebuilds the list on every resume, including after
        // recreation, because the adapter itself is not saved.
        boolean hasQuery = app.input.util.AppUtils.hasText(this.lastQuery);
        if (hasQuery) {
            mSearchView.setQuery(this.lastQuery, true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Timber.d("onNewIntent: %s", intent);

        handleIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the query and flags under the same keys that onCreate reads back.
        outState.putString("_last_query", this.lastQuery);
        outState.putBoolean("_match_all_words", this.matchAllWords);
        outState.putBoolean("_search_remaining_items", this.searchRemainingItems);
        outState.putBoolean("_sort_result_count", this.sortResultCount);
    }

    /**
     * Only ACTION_VIEW changes lastQuery, taking the last path segment of the data URI and
     * capitalizing it; the list is then rebuilt when onResume submits that query.
     */
    public final void handleIntent(Intent intent) {
        Timber.d("handleIntent, action: %s", intent.getAction());

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Timber.d("search, query: %s",  query);

        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String query = intent.getData().getLastPathSegment();
            Timber.d("view, query: %s",  query);
            this.lastQuery = AppUtils.capitalize(query);
        }
    }

    /**
     * Handles result taps, "show more" and the two toolbar buttons, choosing the branch by the
     * clicked view's id.
     */
    @Override
    public void onViewClicked(View view) {
        Timber.d("onViewClicked...");

        if (view.getId() == R.id.result_item) {
            // hide soft-keyboard
            View v = getCurrentFocus();
            // A throwaway View stands in when nothing has focus, so the keyboard helper always
            // gets a view.
            AppUtils.hideSoftKeyboard(v == null ? new View(this) : v);

            // The entity id is read from a tag that the adapter is expected to set on each result
            // row.
            int itemId = AppUtils.getTagInteger(view, R.id.item_id);
            Timber.d("openEntityViewer: %d", itemId);
            Intent intent;
            if (ResourceConfig.isEntityPager()) {
                // get all item ids
                ArrayList<Integer> entityIds = new ArrayList<>();
                // Collects the ids of every result the adapter holds, not only those within the
                // visible limit, so the pager can move through all of them.
                for (int n = 0; n < searchResultsAdapter.getResultCount(); n++) {
                    entityIds.add(searchResultsAdapter.getResult(n).entityId);
                }

                intent = new Intent(this, EntityPagerActivity.class);
                // put extras...
                intent.putExtra("_item_id", itemId);
                intent.putIntegerArrayListExtra("_item_ids", entityIds);

                if (SearchSettings.getInstance().isEnabled(R.bool.search_highlight_results)) {
                    // The lowercased query is sent for highlighting, or an empty string when there
                    // is no query.
                    String word = (app.input.util.AppUtils.hasText(lastQuery) ? lastQuery.toLowerCase() : "");
                    intent.putExtra("_search_query", word); // highlight this word
                }
            } else {
                intent = new Intent(this, EntityActivity.class);
                // put extras...
                intent.putExtra("_item_id", itemId);

                if (SearchSettings.getInstance().isEnabled(R.bool.search_highlight_results)) {
                    String word = (app.input.util.AppUtils.hasText(lastQuery) ? lastQuery.toLowerCase() : "");
                    intent.putExtra("_search_query", word); // highlight this word
                }
            }
            startActivity(intent);
        } else if (view.getId() == R.id.show_more) {
            // The limit grows by PAGE_SIZE but never past the result count: with 120 results, a
            // limit of 50 becomes 100, and the next tap gives 120 rather than 150.
            int resultCount = this.searchResultsAdapter.getResultCount();
            int resultLimit = this.searchResultsAdapter.getResultLimit() + PAGE_SIZE;
            this.searchResultsAdapter.setResultLimit(resultLimit < resultCount ? resultLimit : resultCount);
            this.searchResultsAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.back_button) {
            Timber.d("onViewClicked: back_button");
            onBackPressed();
        } else if (view.getId() == R.id.options_button) {
            Timber.d("onViewClicked: options_button");
            // hide keyboard
            focusSearchView(false);

            // check if already showing
            boolean visible = getSupportFragmentManager().findFragmentByTag("_bottom_menu") != null;
            if (visible) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("_bottom_menu");
                if (fragment != null) {
                    ((AppCompatDialogFragment) fragment).dismiss();
                }
            } else {
                Timber.d("showOptionsMenu....");
                // Builds a heading followed by toggle rows, each carrying its option id, current
                // state, title and hint text.
                ArrayList<ResultItem> items = new ArrayList<>();

                items.add(new TextItem(getString(R.string.search_options)));
                LinkItem toggleMatchWords = new LinkItem(R.id.menu_item_search_all_words);
                toggleMatchWords.visited = matchAllWords;
                toggleMatchWords.title = getString(R.string.search_menu_all_words);
                toggleMatchWords.url = getString(R.string.search_menu_all_words_hint);
                items.add(toggleMatchWords);

                // The remaining-items row is offered only when hasRemainingItems is true.
                if (hasRemainingItems()) {
                    LinkItem toggleSearchRemaining = new LinkItem(R.id.menu_item_search_remaining_items);
                    toggleSearchRemaining.visited = searchRemainingItems;
                    toggleSearchRemaining.title = getString(R.string.search_menu_remaining_items);
                    toggleSearchRemaining.url = getString(R.string.search_menu_remaining_items_hint);
                    items.add(toggleSearchRemaining);
                }

                LinkItem toggleSortResultCount = new LinkItem(R.id.menu_item_sort_result_count);
                toggleSortResultCount.visited = sortResultCount;
                toggleSortResultCount.title = getString(R.string.search_menu_sort_results);
                toggleSortResultCount.url = getString(R.string.search_menu_sort_results_hint);
                items.add(toggleSortResultCount);

                // The menu receives its rows as a parcelable list in its arguments.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("_menu_items", items);

                MenuFragment optionsDialog = new MenuFragment();
                optionsDialog.setArguments(bundle);
                optionsDialog.show(getSupportFragmentManager(), "_bottom_menu");
            }
        }
    }

    /**
     * Called when a menu row is chosen; each toggle copies the row's state into the matching flag.
     */
    @Override
    public void onItemSelected(int position, ResultItem item) {
        Timber.d("onMenuItemSelected: %d", position);

        boolean resubmit = false;

        // toggle items are of type 3
        if (item.type == 3) {
            LinkItem option = (LinkItem) item;
            if (option.pageId == R.id.menu_item_search_all_words) {
                // A search is redone only when the flag really changes, so choosing a row without
                // changing its state does not run the search again.
                resubmit = matchAllWords != option.visited;
                matchAllWords = option.visited;
            } else if (option.pageId == R.id.menu_item_search_remaining_items) {
                resubmit = searchRemainingItems != option.visited;
                searchRemainingItems = option.visited;
            } else if (option.pageId == R.id.menu_item_sort_result_count) {
                resubmit = sortResultCount != option.visited;
                sortResultCount = option.visited;
            }
        }
        if (resubmit) {
            // Passes false so the search field's focus and keyboard stay as they are.
            submitSearchQuery(lastQuery, false);
        }
    }

    @Override
    public void showLoading(boolean show) {
        Timber.d("showLoading: %b", show);
    }

    /**
     * Stores the query the presenter reports, so later resumes and option changes re-run that
     * exact query.
     */
    @Override
    public void showResults(SearchResults results) {
        Timber.d("onSearchResults: %s", results);

        lastQuery = results.query;
        searchResultsAdapter.setResults(results.query, results.words, results.results);
    }

    /**
     * True focuses the field and asks the input method to show the keyboard; false clears focus,
     * hides the clear button and hides the keyboard.
     */
    public final void focusSearchView(boolean hasFocus) {
        Timber.d("focusSearchView: %b", hasFocus);
        if (hasFocus) {
            mSearchView.requestFocus();
            InputMethodManager mgr = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } else {
            mSearchView.clearFocus();
            setSearchCloseVisible(false);
            AppUtils.hideSoftKeyboard(mSearchView);
        }
    }

    /**
     * Static bridge for query text changes: the clear button is shown only while the query has
     * text.
     */
    public static void changeSearchQuery(SearchActivity activity, String query) {
        Timber.d("searchQueryChange: %s", query);
        activity.setSearchCloseVisible(app.input.util.AppUtils.hasText(query));
    }

    /**
     * Static bridge that forwards a submitted query to submitSearchQuery.
     */
    public static void submitQuery(SearchActivity activity, String query, boolean searchClick) {
        activity.submitSearchQuery(query, searchClick);
    }

    /**
     * Submit search query
     */
    public final void submitSearchQuery(String query, boolean searchClick) {
        Timber.d("searchQuerySubmit: %s", query);

        try {
            boolean hasNoText = !app.input.util.AppUtils.hasText(query);

            // clear previous results
            this.searchResultsAdapter.setResults(null, null, new ArrayList<>());

            // search if query found
            if (!hasNoText) {
                ((SearchPresenter) presenter).startSearch(new TermResult(query.trim(), new TermMatch(matchAllWords, hasRemainingItems() ? searchRemainingItems : false, sortResultCount)));
            }
        } finally {
            // Inside finally, so the keyboard is hidden after a search-button submit even if
            // starting the search throws.
            if (searchClick) {
                focusSearchView(false);
            }
        }
    }
}
