/*
 * Shows the entities left by the current key selection in a RecyclerView that switches between a
 * list and a grid, and routes taps to fact sheets, galleries, subsets, search and reporting. The
 * lifecycle order matters. onCreate builds the presenter, both adapters and a single-thread
 * executor. onCreateView binds the views, attaches this view to the presenter and applies the
 * saved display mode. onActivityCreated then starts loading. Both adapters take their data from
 * the presenter, and displayMode (0 list, 1 grid) decides which adapter is set and refreshed.
 */
package com.belbeza.lucid.mobile.app.views.entities.remaining;

import com.bumptech.glide.Glide;
import timber.log.Timber;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.EntityPagerActivity;
import com.belbeza.lucid.mobile.app.views.entities.adapter.EntitiesAdapter;
import com.belbeza.lucid.mobile.app.views.entities.adapter.EntitiesGridAdapter;
import com.belbeza.lucid.mobile.app.views.menu.MenuFragment;
import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;

import app.resources.KeysApplication;
import com.belbeza.lucid.mobile.app.R;
import app.resources.ResourceConfig;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.BackPressHandler;
import app.ui.listeners.ItemClickListener;
import app.content.EntityHelper;
import app.tasks.SubsetsTask;
import app.ui.base2.BaseFragment;
import app.ui.base.list.DividerItemDecoration;
import app.ui.base.list.entities.EntityListContract;
import app.ui.base.list.entities.EntityListPresenter;
import app.ui.base.list.entities.EntityListView;
import app.ui.base.list.model.EntityItem;
import app.callback.ItemSelectionListener;
import app.callback.item.ActionItem;
import app.callback.item.LinkItem;
import app.callback.item.ResultItem;
import app.callback.item.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemainingFragment extends BaseFragment
        implements EntityListView, BackPressHandler, ItemSelectionListener, ActivityCallbacks,
        ItemClickListener {

    /**
     * Filled by the ButterKnife binding in onCreateView. The bar stays hidden until
     * updateFilterText finds selected subsets, and tapping it opens the subsets screen.
     */
    @BindView(R.id.filter_view)
    public ViewGroup mFilterView;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    /**
     * Shown only when reporting is enabled for the application and the reporting_toolbar_enabled
     * resource is true; its report button is handled in onViewClicked.
     */
    @BindView(R.id.button_toolbar)
    public ViewGroup mButtonToolbar;

    /**
     * 0 selects the vertical list with dividers and listAdapter, 1 selects the grid with
     * gridAdapter; it is saved under _display_mode so it survives recreation.
     */
    public int displayMode = 0;
    /**
     * Always an EntityListPresenter, created in onCreate and cast back wherever its loading, count
     * and item methods are needed.
     */
    public EntityListContract presenter;
    public EntitiesAdapter listAdapter;
    public EntitiesGridAdapter gridAdapter;
    /**
     * Row and thumbnail clicks run openEntityView on this executor; it is created in onCreate and
     * shut down in onDestroy.
     */
    public ExecutorService executor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView has attached this view to the presenter, so the presenter
        // already has its view when loading starts.
        super.onActivityCreated(savedInstanceState);

        // load page assets
        ((EntityListPresenter) presenter).loadData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entities_remaining, container, false);
        ButterKnife.bind(this, view);

        ((EntityListPresenter) presenter).attachView(this);

        // The filter bar starts hidden, and updateFilterText shows it once a subset filter
        // applies. Its close button is hidden here and stays unused; toggleDisplayMode below needs
        // mRecyclerView, so it must run after binding.
        mFilterView.setVisibility(View.GONE);
        mFilterView.setOnClickListener(this::onViewClicked);
        mFilterView.findViewById(R.id.close_button).setVisibility(View.GONE);

        // call toggle to ensure correct layout, restoring the saved display mode
        toggleDisplayMode(savedInstanceState != null ? savedInstanceState.getInt("_display_mode", 0) : 0);

        // add button toolbar to page
        boolean addToolbar = KeysApplication.getInstance().isReportingEnabled() && ResourceConfig.getBoolean(R.bool.reporting_toolbar_enabled);
        // The toolbar is shown only when both the application flag and the resource are true.
        mButtonToolbar.setVisibility(addToolbar ? View.VISIBLE : View.GONE);
        mButtonToolbar.findViewById(R.id.report_button).setOnClickListener(this::onViewClicked);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a single worker thread, queued clicks open entity views one at a time in tap order.
        executor = Executors.newSingleThreadExecutor();

        // Created before the adapters because both use it as their dataSource.
        presenter = new EntityListPresenter();

        // create and configure list adapter
        listAdapter = new EntitiesAdapter(getActivity(), Glide.with(getActivity()), 0);
        // Only the list adapter gets a clickListener, so onItemClicked receives row clicks from
        // the list adapter alone.
        listAdapter.dataSource = presenter;
        listAdapter.listener = this;
        listAdapter.clickListener = this;
        // create and configure grid adapter
        gridAdapter = new EntitiesGridAdapter(getActivity(), Glide.with(getActivity()));
        gridAdapter.dataSource = presenter;
        gridAdapter.listener = this;

        // enable the options menu for this page
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        ((EntityListPresenter) presenter).detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The executor made in onCreate ends with the fragment.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView to restore list or grid mode after recreation.
        outState.putInt("_display_mode", displayMode);
    }

    @Override
    public boolean onBackPressed() {
        Timber.d("onBackButtonPressed...");
        // Nothing is handled here, so every back press returns false.
        return false;
    }

    @Override
    public void onViewClicked(View view) {
        Timber.d("onViewClicked...");

        if (view.getId() == R.id.filter_view) {
            Context context = getActivity();
            // open subsets
            if (ResourceConfig.isSubsetsEnabled()) {
                Intent intent = new Intent(context, SubsetsActivity.class);
                // Subset type 2 is the same value that updateFilterText reads and that SubsetsTask
                // receives in onItemSelected.
                intent.putExtra("_subset_type", (byte) 2);
                AppUtils.startActivityDelayed(context, intent);
            }

        } else if (view.getId() == R.id.image_layout) {
            // Thumbnail tags carry the item's type and id. When thumbnails_open_factsheets is set
            // and the item has a fact sheet, the entity page opens; otherwise the image gallery
            // opens.
            byte itemType = AppUtils.getTagByte(view, R.id.item_type);
            int itemId = AppUtils.getTagInteger(view, R.id.item_id);
            // test view preference
            if (ResourceConfig.getBoolean(R.bool.thumbnails_open_factsheets) && AppUtils.hasFactSheet(itemType, itemId)) {
                openEntityView(itemId);
            } else {
                AppUtils.showGalleryForItem(getActivity(), itemType, itemId);
            }

        } else if (view.getId() == R.id.report_button) {
            Timber.d("openSubmitReport...");
            if (ResourceConfig.getBoolean(R.bool.enable_reporting)) {
                String action = ResourceConfig.getReportingActionName();
                Intent intent = new Intent();
                intent.setAction(action);
                // The id is added only when exactly one entity remains; with zero or several, the
                // report starts with no preselected item.
                if (((EntityListPresenter) presenter).getCount() == 1) {
                    // add the only remaining id
                    intent.putExtra("_item_id", ((EntityItem) ((EntityListPresenter) presenter).getItem(0)).id);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.entities_remaining_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.d("onOptionsItemSelected...");

        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_search) {
            openSearchView();
            return true;

        } else if (itemId == R.id.action_menu) {
            Timber.d("showBottomMenu...");
            // Builds the bottom menu in a fixed order: the heading text, then the search action if
            // custom search is on, then the subsets action if subsets are on, then the display
            // mode toggle.
            ArrayList<ResultItem> menuItems = new ArrayList<>();
            // add type text
            String msg = getString(R.string.entities_remaining);
            TextItem textItem = new TextItem(msg);
            menuItems.add(textItem);

            if (ResourceConfig.isCustomSearch()) {
                // add menu search item
                ActionItem searchItem = new ActionItem(R.id.action_search);
                searchItem.title = getString(R.string.entity_menu_search);
                searchItem.hint = getString(R.string.entity_menu_search_hint);
                searchItem.icon = R.drawable.ic_search_black_24dp;
                menuItems.add(searchItem);
            }

            if (ResourceConfig.isSubsetsEnabled()) {
                // add menu subsets item
                ActionItem subsetsItem = new ActionItem(R.id.action_subsets);
                subsetsItem.title = getString(R.string.entity_menu_subsets);
                subsetsItem.hint = getString(R.string.entity_menu_subsets_hint);
                subsetsItem.icon = R.drawable.ic_filter_list_black_24dp;
                menuItems.add(subsetsItem);
            }

            // add toggle menu item
            LinkItem linkItem = new LinkItem(R.id.toggle_display_mode);
            linkItem.title = getString(R.string.entity_menu_display_mode);
            linkItem.url = getString(R.string.entity_menu_display_mode_hint);
            // The visited flag is true in grid mode, and onItemSelected maps visited back to mode
            // 1 and unvisited to mode 0.
            linkItem.visited = (displayMode == 1);
            menuItems.add(linkItem);

            Bundle args = new Bundle();
            args.putParcelableArrayList("_menu_items", menuItems);
            // display modal result layout
            MenuFragment fragment = new MenuFragment();
            // The target fragment lets the menu reach this fragment, and onItemSelected finds the
            // menu again by the _bottom_menu tag to dismiss it.
            fragment.setTargetFragment(this, 2000);
            fragment.setArguments(args);
            fragment.show(getParentFragmentManager(), "_bottom_menu");
            return true;
        }
        // Unhandled items return false so that other handlers can process them.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Search visibility follows isCustomSearch; the null check covers a menu that has no
        // search item.
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            item.setVisible(ResourceConfig.isCustomSearch());
        }
    }

    @Override
    public void onItemSelected(int actionId, ResultItem item) {
        Timber.d("onMenuItemSelected: %d", actionId);
        // hide menu
        if (item.type == 1) {
            Timber.d("hideBottomMenu...");
            // The menu is dismissed before the action runs, so it closes whether or not a branch
            // below matches.
            Fragment fragment = getParentFragmentManager().findFragmentByTag("_bottom_menu");
            if (fragment != null) {
                ((MenuFragment) fragment).dismiss();
            }
            // handle selection
            int subactionId = ((ActionItem) item).actionId;
            if (subactionId == R.id.action_search) {
                openSearchView();
            } else if (subactionId == R.id.action_subsets) {
                Timber.d("openSubsetsView...");
                // load subsets if enabled
                if (ResourceConfig.isSubsetsEnabled()) {
                    // From the menu, subsets load through SubsetsTask, while the filter bar opens
                    // SubsetsActivity directly.
                    new SubsetsTask(getActivity(), (byte) 2).execute();
                }
            }

        } else if (item.type == 3) {
            LinkItem linkItem = (LinkItem) item;
            if (linkItem.pageId == R.id.toggle_display_mode) {
                // This sets the mode and swaps adapters; the refresh below then redraws whichever
                // adapter was just set, using the presenter's current data.
                toggleDisplayMode(linkItem.visited ? 1 : 0);
                // update the list..the adapter has the latest info
                if (1 == displayMode) {
                    gridAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClicked(int position, View view) {
        Timber.d("onItemClicked: %d", position);
        // Rows and thumbnails both open the entity named by the item_id tag, and the work is
        // queued on the executor rather than run inline.
        if (view.getId() == R.id.entity_row_item) {
            int itemId = AppUtils.getTagInteger(view, R.id.item_id);
            // open factsheet
            executor.submit(() -> openEntityView(itemId));

        } else if (view.getId() == R.id.image_layout) {
            int itemId = AppUtils.getTagInteger(view, R.id.item_id);
            // open factsheet
            executor.submit(() -> openEntityView(itemId));
        }
    }

    @Override
    public void updateFilterText() {
        Timber.d("updateFilterText...");
        // The bar shows one selected subset's name. For example, three selected subsets of type 2
        // give the multiple-filters string with that name and 2. If subsets are selected but none
        // of type 2, hasSubsets is cleared and the bar is hidden.
        boolean hasSubsets = KeysApplication.getInstance().getKeySelector().hasSubsetsSelected();
        if (hasSubsets) {
            HashSet<Integer> filterIds = (HashSet<Integer>) KeysApplication.getInstance().getKeySelector()
                    .getSubsetIdsByType((byte) 2);
            if (filterIds.size() > 0) {
                Integer filterId = filterIds.iterator().next();
                String value = EntityHelper.getSubsetName(filterId);
                if (filterIds.size() > 1) {
                    value = getString(R.string.item_list_multiple_filters, value, filterIds.size() - 1);
                }
                TextView textView = mFilterView.findViewById(R.id.text_view);
                textView.setText(getResources().getString(R.string.item_list_filter, value));
            } else {
                hasSubsets = false;
            }
        }
        mFilterView.setVisibility(hasSubsets ? View.VISIBLE : View.GONE);
    }

    @Override
    public void resetScroll() {
        Timber.d("scrollToTop...");
        // to scroll top using list manager
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    @Override
    public void showEntities(List<EntityItem> entityItems) {
        Timber.d("onLoadEntities...");
        // update the list..the adapter has the latest info
        if (1 == displayMode) {
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void openSearchView() {
        Timber.d("openSearchView...");
        if (ResourceConfig.isCustomSearch()) {
            // create custom intent
            ArrayList<Integer> items = new ArrayList<>();
            // With a selection, the matching ids are sorted ascending and sent as _item_ids. With
            // no selection, or an empty match, the search starts without ids.
            if (KeysApplication.getInstance().getKeySelector().selectionCount > 0) {
                // add filtered ids to search input
                items.addAll(KeysApplication.getInstance().getKeySelector().getMatchingEntityIds());
                // sort values before input
                Collections.sort(items);
            }

            Intent intent = new Intent();
            intent.setAction(ResourceConfig.getString(R.string.search_action_name));
            if (AppUtils.isNotEmpty(items)) {
                intent.putIntegerArrayListExtra("_item_ids", items);
            }
            startActivity(intent);
        }
    }

    /**
     * Looks the id up in the presenter's entities; an unknown id logs a warning and does nothing.
     */
    private void openEntityView(int itemId) {
        Timber.d("openEntityView: %d", itemId);
        EntityItem item = null;
        // find entity details
        for (int i = 0; i < ((EntityListPresenter) presenter).getCount(); i++) {
            EntityItem entityItem = ((EntityListPresenter) presenter).entities.get(i);
            if (entityItem.id == itemId) {
                item = entityItem;
                break;
            }
        }
        if (item == null) {
            Timber.w("null entity for itemId: %d", itemId);
            return;
        }
        // get frequently used variable
        Context context = getActivity();
        // Without a fact sheet, a web page named after the entity opens, with spaces encoded as
        // %20, and only when some app can handle the intent.
        if (!item.hasFactSheet()) {
            // open the species web page instead
            String url = "https://species.wikimedia.org/wiki/".concat(item.name);
            url = url.replaceAll(" ", "%20");
            Timber.d("no factsheet, opening url: %s", url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(intent);
            }
            return;
        }
        // if we are in pager mode
        if (ResourceConfig.isEntityPager()) {
            // add entity ids to list
            ArrayList<Integer> itemIds = new ArrayList<>();
            // The pager receives every type-0 entity with a fact sheet, in presenter order, plus
            // the tapped id to start on. For example, entities 5 (type 0, sheet), 7 (no sheet) and
            // 9 (type 0, sheet) give [5, 9].
            EntityItem entityItem;
            // find all related items
            for (int i = 0, len = ((EntityListPresenter) presenter).getCount(); i < len; i++) {
                entityItem = (EntityItem) ((EntityListPresenter) presenter).getItem(i);
                // add any item of type 0 with an associated factsheet
                if (entityItem.type == 0 && entityItem.hasFactSheet()) {
                    itemIds.add(entityItem.id);
                }
            }
            // set id and id list
            Intent intent = new Intent(context, EntityPagerActivity.class);
            intent.putExtra("_item_id", itemId);
            // use integer array to pass list
            intent.putIntegerArrayListExtra("_item_ids", itemIds);
            startActivity(intent);

        } else {
            // set id only single entity page
            Intent intent = new Intent(context, EntityActivity.class);
            intent.putExtra("_item_id", itemId);
            startActivity(intent);
        }
    }

    private void toggleDisplayMode(int mode) {
        // Called from onCreateView and from the menu toggle; it sets displayMode, the layout
        // manager, the decorations and the adapter together.
        Timber.d("toggleDisplayMode: %d", mode);
        //update display mode
        displayMode = mode;
        // configure layout for grid
        if (1 == displayMode) {
            // get number of columns for grid
            int numberColumns = getResources().getInteger(R.integer.entity_grid_number_columns);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberColumns));
            // remove all item decorations
            while (mRecyclerView.getItemDecorationCount() > 0) {
                // Removing index 0 repeatedly empties the list because the remaining decorations
                // shift down, so the grid has no list dividers.
                mRecyclerView.removeItemDecoration(mRecyclerView.getItemDecorationAt(0));
            }
        } else {
            // cache size variable
            int lineSpacing = AppUtils.getDimensionPixelSize(R.dimen.padding_normal);

            // set offset if children elements indented
            int indentSize = 0;
            // padding_normal serves as the line spacing on both sides of each divider, and as the
            // child indent only when entity_list_indent_children is set; otherwise the indent is
            // 0.
            if (AppUtils.getBooleanResource(R.bool.entity_list_indent_children)) {
                indentSize = AppUtils.getDimensionPixelSize(R.dimen.padding_normal);
            }
            // configure layout for list
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), lineSpacing, indentSize, lineSpacing));
        }
        // set adapter to list view
        mRecyclerView.setAdapter(1 == displayMode ? gridAdapter : listAdapter);
    }
}
