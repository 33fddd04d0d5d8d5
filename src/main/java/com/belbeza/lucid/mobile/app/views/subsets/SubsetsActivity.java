/*
 * Screen where the user picks which subsets are applied, shown under two tabs that map to subset
 * types 1 and 2. Row taps reach onSelectionChanged, which keeps in the presenter's selections map
 * only those changes that differ from the applied state. The Apply button is enabled only while
 * that map is non-empty. Apply merges the applied subset bit set with the pending changes, pushes
 * the result into the shared KeySelector while keeping its history, posts a "subsets_changed"
 * event and finishes. Back or Up with pending changes asks for confirmation first. The tab index
 * and selections survive recreation through the saved-state bundle.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AppResourceIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.keyselect.KeySelector;
import app.keyselect.event.Event;
import app.keyselect.history.History;
import app.input.util.AppUtils;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listener.DialogResultListener;
import app.features.adapter.callback.FeatureSelectionCallback;
import app.ui.base2.BaseActivity;
import app.ui.base2.BasePresenter;
import app.subsets.ui.SubsetTabListener;
import app.subsets.ui.SubsetsCallbacks;
import app.subsets.ui.SubsetsPresenter;
import app.subsets.ui.SubsetsView;
import app.subsets.items.SubsetListItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import logging.api.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance is the presenter's view, the adapter's selection callback and the discard dialog's
 * result listener, so loaded rows, row taps and dialog answers all return here.
 */
public class SubsetsActivity extends BaseActivity
        implements SubsetsView, DialogResultListener, FeatureSelectionCallback, ActivityCallbacks {

    /**
     * Filled by ButterKnife.bind in onCreate, so these are null until setContentView and bind have
     * run.
     */
    @BindView(Id.container) public ViewGroup mContainer;
    @BindView(Id.toolbar) public Toolbar mToolbar;
    @BindView(Id.tab_layout) public TabLayout mTabLayout;
    @BindView(Id.recycler_view) public RecyclerView mRecyclerView;
    @BindView(Id.apply_button) public Button mApplyButton;

    /**
     * Created in onCreate as a SubsetsPresenter and cast back to that type wherever selections or
     * loading are needed; detached in onDestroy.
     */
    public SubsetsCallbacks presenter;
    public SubsetsAdapter adapter;
    public String title;

    /**
     * When true, onSubsetsLoaded invalidates the options menu after the rows change, which reruns
     * onPrepareOptionsMenu.
     */
    public boolean needsMenuRefresh;

    @Override
    public void onSubsetsLoaded(
            byte subsetType,
            @NonNull List<SubsetListItem> items) {

        Logger.log.debug("onSubsetsLoaded: %s", items);

        // The adapter's rows are replaced wholesale and the whole list is redrawn. The menu
        // refresh sits in finally, so it still runs if updating the list throws.
        try {
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        } finally {
            if (needsMenuRefresh) {
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Example: subset 5 is applied and the user unchecks it, so put(5, false) runs. When the user
     * checks it again, isSubsetApplied is true, so 5 is deleted, the map becomes empty and Apply
     * turns disabled.
     */
    @Override
    public void onSelectionChanged(
            int subsetId,
            boolean selected) {

        Logger.log.debug("onItemSelected: %d, selected: %b", subsetId, selected);

        try {
            // Assumes presenter is the SubsetsPresenter created in onCreate.
            SubsetsPresenter subsetsPresenter = (SubsetsPresenter) presenter;

            // A pending change that matches the applied state is dropped
            if (selected) {
                if (subsetsPresenter.isSubsetApplied(subsetId)) {
                    subsetsPresenter.selections.delete(subsetId);
                } else {
                    subsetsPresenter.selections.put(subsetId, true);
                }
            } else {
                if (!subsetsPresenter.isSubsetApplied(subsetId)) {
                    subsetsPresenter.selections.delete(subsetId);
                } else {
                    subsetsPresenter.selections.put(subsetId, false);
                }
            }
        } finally {
            // In finally so the Apply button matches the map even if the update throws.
            updateApplyButton();
        }
    }

    //-------------------------------------------------------------------------
    // Activity
    //-------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede ButterKnife.bind, which looks the fields up in this layout.
        setContentView(Layout.activity_subsets_new);

        ButterKnife.bind(this);

        // The Select All / Clear All title follows each load.
        needsMenuRefresh = true;

        // Attached before anything below can trigger a load that reports back through
        // onSubsetsLoaded.
        presenter = new SubsetsPresenter();
        ((BasePresenter) presenter).attachView(this);

        adapter = new SubsetsAdapter(this);
        // Set before the first load, so the callback is in place before rows appear.
        adapter.selectionListener = this;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        /* Title */
        title = getIntent().getStringExtra("_title");
        // A missing or blank "_title" extra falls back to the default subsets title string.
        if (AppUtils.isBlank(title)) {
            title = getString(StringResources.title_subsets);
        }

        /* tabIndex */
        int tabIndex = 0;
        // Type 2 selects the second tab; the default type 1, or any other value, leaves the first
        // tab.
        byte subsetType = getIntent().getByteExtra("_subset_type", (byte) 1);
        if (2 == subsetType) {
            tabIndex = 1;
        }

        Logger.log.debug("tabIndex: %d", tabIndex);

        // On recreation the saved tab index overrides the intent, and the saved map replaces the
        // presenter's selections, so pending changes survive a rotation.
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt("_tab_index", tabIndex);

            SubsetsPresenter subsetsPresenter = (SubsetsPresenter) presenter;
            if (savedInstanceState.containsKey("_selections")) {
                SubsetsPresenter.SavedSelections saved = savedInstanceState.getParcelable("_selections");
                subsetsPresenter.selections = saved.selections;
            }
        }

        setSupportActionBar(mToolbar);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            // Up shows a close icon, and it runs the same discard check as back through
            // onOptionsItemSelected.
            bar.setHomeAsUpIndicator(AppResourceIds.ic_close_black_24dp);
        }

        //
        // Setup TabLayout
        //

        Logger.log.debug("setupTabLayout, tabIndex: %d", tabIndex);

        // Features tab

        TabLayout.Tab featuresTab = mTabLayout.newTab();
        featuresTab.setText(getString(StringResources.features));
        // The second argument selects this tab only when it matches tabIndex.
        mTabLayout.addTab(featuresTab, tabIndex == 0);

        // Entities tab

        TabLayout.Tab entitiesTab = mTabLayout.newTab();
        entitiesTab.setText(getString(StringResources.entities));
        // The listener is added only after both tabs exist, so the initial selection does not
        // reach it. The first load is started explicitly at the end of onCreate.
        mTabLayout.addTab(entitiesTab, tabIndex == 1);

        // Listener

        mTabLayout.addOnTabSelectedListener(new SubsetTabListener(this));

        setTitle(title);

        // Reflects any selections restored above.
        updateApplyButton();

        ((SubsetsPresenter) presenter).loadSubsets(subsetTypeForTab(mTabLayout.getSelectedTabPosition()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the action_select item, whose title onPrepareOptionsMenu sets.
        getMenuInflater().inflate(MenuRes.subsets_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.log.debug("onPrepareOptionsMenu...");

        /* Select All / Clear All */
        int stringId = areAllSubsetsSelected() ? StringResources.subsets_menu_clear_all : StringResources.subsets_menu_select_all;
        // areAllSubsetsSelected returns true for an empty list, so an empty tab shows Clear All.
        String title = getString(stringId);

        MenuItem menuItem = menu.findItem(Id.action_select);
        // Assumes subsets_menu contains action_select; findItem would return null otherwise.
        menuItem.setTitle(title);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate ahead of the intent's subset type.
        outState.putInt("_tab_index", mTabLayout.getSelectedTabPosition());

        SubsetsPresenter subsetsPresenter = (SubsetsPresenter) presenter;
        // The pending map is wrapped in the parcelable holder that onCreate reads back under
        // "_selections".
        outState.putParcelable("_selections", new SubsetsPresenter.SavedSelections(subsetsPresenter.selections));
    }

    @Override
    public void onBackPressed() {
        // Unapplied changes need confirmation through the discard dialog; otherwise the screen
        // closes normally.
        if (((SubsetsPresenter) presenter).hasSelections()) {
            showDiscardChangesDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        /* Home / Up */

        if (id == android.R.id.home) {
            // Up is routed through onBackPressed so it gets the same discard prompt.
            onBackPressed();
            return true;
        }

        /* Select All / Clear All */

        if (id == Id.action_select) {
            doSelectAction();
            return true;
        }

        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        ((BasePresenter) presenter).detachView();

        // The view is detached before the activity is torn down, so the presenter stops referring
        // to it.
        super.onDestroy();
    }

    /**
     * Reached through the debounced click listener set by the binding class.
     */
    @OnClick(Id.apply_button)
    @Override
    public void onViewClicked(View v) {
        Logger.log.debug("onViewClicked...");

        int id = v.getId();

        /* Apply button */

        if (id == Id.apply_button) {
            // With no pending changes the screen closes with RESULT_CANCELED and the selector is
            // left untouched.
            if (((SubsetsPresenter) presenter).hasSelections()) {
                SubsetsPresenter subsetsPresenter = (SubsetsPresenter) presenter;

                // Applied subsets, updated with the pending selections
                KeySelector session = SubsetsPresenter.getKeySelector();
                // Example: applied bits {1, 4} and pending {4: false, 7: true} give {1, 7}.
                Set<Integer> subsetIds = new HashSet<>();
                // nextSetBit walks the set bits in ascending order and returns -1 after the last
                // one.
                for (int subsetId = session.selectedSubsets.nextSetBit(0); subsetId != -1;
                        subsetId = session.selectedSubsets.nextSetBit(subsetId + 1)) {
                    subsetIds.add(subsetId);
                }
                for (int i = 0; i < subsetsPresenter.selections.size(); i++) {
                    if (subsetsPresenter.selections.valueAt(i)) {
                        subsetIds.add(subsetsPresenter.selections.keyAt(i));
                    } else {
                        subsetIds.remove(subsetsPresenter.selections.keyAt(i));
                    }
                }
                // Built from a HashSet, so the list order is not defined.
                List<Integer> selectedIds = new ArrayList<>(subsetIds);

                session = SubsetsPresenter.getKeySelector();

                Logger.log.debug("selectSubsets: %s", selectedIds);

                try {
                    // The history is copied before the subset change and replayed after the
                    // refresh, so earlier steps are applied again against the new subsets.
                    History history = session.copyHistory();
                    session.setSelectedSubsets(selectedIds);
                    session.refresh();
                    session.replayHistory(history);
                } finally {
                    // In finally so listeners hear of the change even if refresh or replay throws.
                    session.postEvent(new Event("subsets_changed"));
                }

                // RESULT_OK tells the caller that the applied subsets changed.
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    //-------------------------------------------------------------------------
    // DialogResultListener
    //-------------------------------------------------------------------------

    @Override
    public void onDialogResult(
            int requestCode,
            int resultCode,
            @Nullable Serializable data) {

        // Only request code 3000, set in showDiscardChangesDialog, with a positive answer closes
        // the screen. Cancel leaves the screen and its pending changes as they were.
        Logger.log.debug("onDialogResult, request: %d, result: %d", requestCode, resultCode);

        /* Discard changes */

        if (requestCode == 3000 &&
                resultCode == RESULT_OK) {

            // Discarding reports RESULT_CANCELED, the same as leaving with nothing to apply.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    //-------------------------------------------------------------------------
    // Helpers
    //-------------------------------------------------------------------------

    private void showDiscardChangesDialog() {
        Logger.log.debug("showDiscardChangesDialog...");

        // The request code 3000 must match the check in onDialogResult.
        ConfirmDialogFragment dialog =
                ConfirmDialogFragment.newInstance(
                        3000,
                        getString(StringResources.confirm_discard_changes_message));

        // These write into the arguments Bundle that newInstance created, so the dialog must not
        // be shown before both texts are set.
        dialog.getArguments().putString("_positive_text", getString(StringResources.button_discard));
        dialog.getArguments().putString("_negative_text", getString(StringResources.button_cancel));

        // Shown through the fragment manager; the answer comes back through onDialogResult.
        dialog.show(getSupportFragmentManager(), "_confirm_dialog");
    }

    private void doSelectAction() {
        Logger.log.debug("doSelectAction...");

        try {
            // If any listed subset is unchecked, all are selected; otherwise all are cleared. Each
            // id goes through onSelectionChanged, so entries matching the applied state are dropped.
            boolean selected = !areAllSubsetsSelected();

            // Example: if ids 2 and 3 are listed and only 2 is selected, selected is true and both
            // ids get true. Id 2 is then kept out of the map if it is already applied.
            for (int subsetId : adapter.getSubsetIds()) {
                onSelectionChanged(subsetId, selected);
            }
        } finally {
            // The reload redraws the check marks and, because needsMenuRefresh is set, flips the
            // menu title. It runs in finally so it happens even if a selection update throws.
            refreshData();
        }
    }

    public final void refreshData() {
        Logger.log.debug("refreshData...");

        // Reloads whichever tab is currently showing.
        byte subsetType = subsetTypeForTab(mTabLayout.getSelectedTabPosition());
        ((SubsetsPresenter) presenter).loadSubsets(subsetType);
    }

    public final boolean areAllSubsetsSelected() {
        // Returns true when the list is empty, because the loop never runs.
        for (int subsetId : adapter.getSubsetIds()) {
            if (!((SubsetsPresenter) presenter).isSubsetSelected(subsetId)) {
                return false; // At least one unchecked
            }
        }

        return true;
    }

    /**
     * Position 1 gives type 2 and any other position gives type 1, mirroring the intent mapping in
     * onCreate.
     */
    public final byte subsetTypeForTab(int position) {
        if (position != 1) {
            return 1;
        }
        return 2;
    }

    public final void updateApplyButton() {
        // Enabled exactly while the presenter holds pending changes.
        mApplyButton.setEnabled(((SubsetsPresenter) presenter).hasSelections());
    }
}
