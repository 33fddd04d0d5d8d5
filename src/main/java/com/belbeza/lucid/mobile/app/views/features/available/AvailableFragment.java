/*
 * Shows the features of one group in a RecyclerView and turns row taps, check boxes and numeric
 * input into selection tasks whose results go back to a FeatureListPresenter. The fragment is the
 * presenter's view: onCreateView attaches it, onActivityCreated loads the first group, the
 * presenter calls back into showFeatureItems, refreshFeature, refreshState and the progress
 * methods, and onDestroyView detaches it. The adapter's currentId records which group is shown; it
 * is saved in the bundle, restored on recreation and used by onBackPressed to climb to the parent
 * group. A filter bar above the list reports the selected type 1 subsets, and the options menu
 * opens a bottom menu whose picks come back through onItemSelected.
 */
package com.belbeza.lucid.mobile.app.views.features.available;

import static app.input.util.AppUtils.hasNonBlankText;
import static app.input.util.AppUtils.hasText;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.ui.FeatureActivity;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.ui.StateActivity;
import com.belbeza.lucid.mobile.app.ui.StatePagerActivity;
import com.belbeza.lucid.mobile.app.views.features.adapter.FeaturesAdapter;
import com.belbeza.lucid.mobile.app.views.menu.MenuFragment;
import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;
import com.belbeza.lucid.mobile.core.model.Image;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import app.resources.AppResourceIds;
import app.resources.DimenRes;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.IntegerRes;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.MenuRes;
import app.resources.ResourceConfig;
import app.resources.StringResources;

import app.keyselect.KeySelector;
import app.input.util.NumericInputParser;
import app.ui.dialog.NumericInputDialog;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.dialog.ErrorDialogFragment;
import app.ui.dialog.ProgressDialogFragment;
import app.content.EntityHelper;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.BackPressHandler;
import app.ui.listeners.NumericInputListener;
import app.ui.listeners.ItemClickListener;
import app.ui.selection.SelectFeatureTask;
import app.ui.selection.SelectStateTask;
import app.ui.selection.UnselectStateTask;
import app.ui.selection.UnselectStateWithDependentsTask;
import app.tasks.SubsetsTask;
import app.ui.base2.BaseFragment;
import app.features.FeatureDividerDecoration;
import app.features.adapter.callback.FeatureSelectionCallback;
import app.feature.model.FeatureModel;
import app.feature.model.ExpandableListPosition;
import app.features.presenter.FeatureListEvents;
import app.features.presenter.FeatureListPresenter;
import app.features.presenter.FeatureListView;
import app.callback.ItemSelectionListener;
import app.callback.item.ActionItem;
import app.callback.item.ResultItem;
import app.callback.item.TextItem;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Every callback interface lands in this one class, and most of them forward to the same
 * presenter, cast to FeatureListPresenter wherever a method beyond FeatureListEvents is needed.
 */
public class AvailableFragment extends BaseFragment
        implements FeatureListView, BackPressHandler, ItemClickListener,
        FeatureSelectionCallback, ItemSelectionListener, NumericInputListener,
        ActivityCallbacks {

    // Config variables

    public boolean updateTitle;

    // View variables

    @BindView(Id.filter_view)
    public ViewGroup mFilterView;

    /**
     * Filled by ButterKnife.bind in onCreateView, so it is null before that call and after the
     * bindings are cleared.
     */
    @BindView(Id.recycler_view)
    public RecyclerView mRecyclerView;

    /**
     * Declared as FeatureListEvents but always built as a FeatureListPresenter in onCreate, which
     * every cast in this class relies on.
     */
    public FeatureListEvents presenter;
    /**
     * Replaced on each onCreateView, while the adapter below lives as long as the fragment
     * instance.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Built once in onCreate, so its state and currentId outlive view recreation within the same
     * fragment instance.
     */
    public FeaturesAdapter adapter;

    public AvailableFragment() {
        // With updateTitle true, showFeatureItems writes the shown group's name into
        // MainActivity's page title slot 1.
        updateTitle = true;
    }

    /* Lifecycle Methods */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter exists before any view; attachView only runs later, in onCreateView.
        presenter = new FeatureListPresenter();

        adapter = new FeaturesAdapter(getActivity(),
                Glide.with(getActivity()),
                0);
        adapter.setHasStableIds(false);

        // The fragment itself receives the adapter's child clicks, expansion changes and view
        // clicks, so the adapter needs no other listener objects.
        adapter.childClickListener = this;
        adapter.expansionListener = this;
        adapter.viewClickListener = this;
        // truncateComments later gates the comments-row toggle in onItemClicked; with it false,
        // tapping a comment row does nothing.
        adapter.truncateComments =
                AppUtils.getBooleanResource(FeatureIds.feature_list_comments_expandable);

        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layout.fragment_features_available, container, false);
        // Binding must come before the lines below, which use mFilterView and mRecyclerView.
        ButterKnife.bind(this, view);

        ((FeatureListPresenter) presenter).attachView(this);

        // The filter bar starts hidden, and refreshSubsets shows it only when type 1 subsets are
        // selected.
        mFilterView.setVisibility(View.GONE);
        // Tapping the bar reaches the filter_view branch of onViewClicked, which opens
        // SubsetsActivity when subsets are enabled.
        mFilterView.setOnClickListener(this::onViewClicked);

        // The bar's close button stays hidden, so the bar can only be cleared by changing the
        // subset selection.
        View button = mFilterView.findViewById(Id.close_button);
        button.setVisibility(View.GONE);

        // Create layout manager

        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // Specify an adapter

        mRecyclerView.setAdapter(adapter);

        // Add divider decoration

        FeatureDividerDecoration decor = new FeatureDividerDecoration(getActivity(),
                AppUtils.getDimensionPixelSize(DimenRes.padding_normal),
                AppUtils.getDimensionPixelSize(DimenRes.padding_normal));
        // The same padding_normal size is passed for both insets of the divider.
        mRecyclerView.addItemDecoration(decor);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.d("onActivityCreated...");

        // Load features

        int savedGroupId = -1;
        // Without a saved bundle the list starts at the top level (-1) and the adapter keeps its
        // fresh state.
        if (savedInstanceState != null) {
            savedGroupId = savedInstanceState.getInt("_group_id", -1);
            adapter.restoreState(savedInstanceState);
        }

        int groupId = savedGroupId;
        // A restored group id is kept only while AppUtils.getKeySelector().activeFeatures reports it as set; otherwise the list
        // falls back to the top level (-1) instead of reopening a group that no longer applies.
        if (groupId != -1 && ! AppUtils.getKeySelector().activeFeatures.get(groupId)) {
            groupId = -1;
        }

        ((FeatureListPresenter) presenter).loadFeatures(groupId, -1);

        // Run after the load is requested so the filter bar reflects the current subset selection
        // on every recreation.
        refreshSubsets();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "_group_id" key must match the read in onActivityCreated, or restoration falls back
        // to the top level.
        outState.putInt("_group_id", adapter.currentId);
        adapter.saveState(outState);
    }

    @Override
    public void onDestroyView() {
        // Detach presenter view

        ((FeatureListPresenter) presenter).detachView();
        super.onDestroyView();
    }

    @Override
    public void showFeatureItems(int groupId, List<FeatureModel> data) {
        Timber.d("onLoadFeatures: %d", groupId);

        // The adapter receives the rows before the title changes, so the title always describes
        // the data just shown.
        adapter.updateFeatures(groupId, data);

        if (updateTitle) {
            // The top level (-1) has no feature name, so page title 1 becomes the empty string
            // there.
            String msg = "";
            if (groupId != -1) {
                msg = EntityHelper.getFeatureName(groupId);
            }
            // Assumes the host activity is a MainActivity; pageTitles key 1 is the page this
            // fragment writes its title to.
            MainActivity activity = (MainActivity) getActivity();
            Timber.d("setPageTitle, position: %d, value: %s", 1, msg);
            activity.pageTitles.put(1, msg);
            activity.updatePageTitle(1);
        }
    }

    @Override
    public void refreshFeature(int featureId) {
        Timber.d("refreshFeature: %d", featureId);

        adapter.refreshFeature(featureId);
    }

    /**
     * Opens the group of the feature and expands it there (find best).
     */
    public void expandAndScrollToFeature(int featureId) {
        ((FeatureListPresenter) presenter).loadFeatures(AppUtils.getGroupIdForFeature(featureId), featureId);
    }

    @Override
    public void showSelectedFeature(int featureId) {
        Timber.d("expandFeature: %d", featureId);

        // indexOfFeature gives -1 when the feature is not among the rows now loaded, and then
        // nothing is expanded or scrolled.
        int position = adapter.indexOfFeature(featureId);
        if (position == -1) return;
        // Expanding first matters: getFlatOffset converts the group position into the adapter row
        // to scroll to, after expansion has added its child rows.
        adapter.expandGroup(position);
        adapter.scrollToPosition(adapter.getFlatOffset(position));
    }

    @Override
    public void refreshAll() {
        Timber.d("refreshAll...");

        Timber.d("refreshAll...");
        // Redraws every row, for changes that cannot be traced to one feature or state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshState(int stateId) {
        Timber.d("refreshState: %d", stateId);

        // Refreshes the feature row that AppUtils.getFeatureIdForState gives for this state.
        int featureId = AppUtils.getFeatureIdForState(stateId);
        adapter.refreshFeature(featureId);
    }

    @Override
    public void collapseAll() {
        Timber.d("collapseAll...");
        // resetExpansion is posted to the UI thread, so collapseAll can be called from a
        // background thread.
        getActivity().runOnUiThread(() -> {
            adapter.resetExpansion();
        });
    }

    @Override
    public void refreshSubsets() {
        Timber.d("updateFilterText...");

        // Starts from the selector's overall flag, and is switched off below if no subset of type
        // 1 is among those selected.
        boolean visible = getKeySelector().hasSubsetsSelected();

        if (visible) {
            // The cast assumes getSubsetIdsByType returns a HashSet.
            HashSet<Integer> subsetIds = (HashSet<Integer>) getKeySelector().getSubsetIdsByType((byte) 1);
            if (subsetIds.size() > 0) {

                // HashSet order is not defined, so which subset's name leads the text can vary
                // between selections.
                Integer subsetId = subsetIds.iterator().next();
                String text = EntityHelper.getSubsetName(subsetId);
                // Example: with three type 1 subsets selected, the first name is formatted with a
                // count of 2 into item_list_multiple_filters.
                if (subsetIds.size() > 1) {
                    text = getString(StringResources.item_list_multiple_filters, text, subsetIds.size() - 1);
                }
                TextView textView = mFilterView.findViewById(Id.text_view);
                // The one or many-subsets text is then wrapped again by the item_list_filter
                // format.
                textView.setText(getResources().getString(StringResources.item_list_filter, text));
            } else {
                // Subsets selected only of other types leave the bar hidden.
                visible = false;
            }
        }

        mFilterView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showImageList(int stateId, List<Image> data) {
        Timber.d("onLoadStateImages: %d", stateId);

        // Open image gallery

        int mode = AppUtils.getIntegerResource(IntegerRes.state_image_gallery_mode);

        // Stays -1 when the state has no thumbnail path or no image filename matches it; that
        // value is passed to the gallery as the start index.
        int index = -1;

        String path = AppUtils.getThumbnailPath(stateId);
        if (hasText(path)) {
            // The first image whose filename equals the thumbnail path becomes the gallery's
            // starting image.
            for (int i = 0; i < data.size(); i++) {
                if (path.equals(data.get(i).getFilename())) {
                    index = i;
                    break;
                }
            }
        }

        // The list is copied into an ArrayList before toGalleryImages converts it.
        ArrayList<Image> images = new ArrayList<>(data);
        AppUtils.startImageGallery(getActivity(),
                AppUtils.toGalleryImages(images),
                mode,
                index);
    }

    @Override
    public void hideProgress() {
        // Looks up by the same "_progress_dialog" tag that showProgress uses; when nothing is
        // found, nothing happens.
        Fragment fragment = getParentFragmentManager().findFragmentByTag("_progress_dialog");
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    @Override
    public void showProgress(String message) {
        Bundle args = new Bundle();
        args.putString("_title", getString(StringResources.dialog_please_wait));
        args.putString("_message", message);
        // Not cancelable, so only hideProgress can close it.
        args.putBoolean("_cancelable", false);

        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setArguments(args);
        // The tag must match hideProgress, which finds and dismisses the dialog by it.
        progressDialog.show(getParentFragmentManager(), "_progress_dialog");
    }

    public void onFeatureSelected(int featureId) {
        Timber.d("onFeatureSelected, featureId: %d", featureId);

        // Setting listener to this makes the dialog's result arrive in onNumericInput.
        final NumericInputDialog dialog = NumericInputDialog.newInstance(featureId);
        dialog.listener = this;
        dialog.show(getParentFragmentManager(),
                "numeric_input");
    }

    public void onStateSelected(int stateId, boolean shouldSelect) {
        Timber.d("onStateSelected, stateId: %d, selected: %b", stateId, shouldSelect);

        // Selection runs SelectStateTask, and its callback gives the result to the presenter's
        // onStateSelected.
        if (shouldSelect) {
            FeatureListPresenter featurePresenter = (FeatureListPresenter) presenter;
            SelectStateTask task = new SelectStateTask(stateId);
            task.callback = result -> featurePresenter.onStateSelected(stateId, result);
            task.execute();
        } else {
            KeySelector selector = getKeySelector();
            // Unselecting a state with selected dependent features takes one of two paths, chosen
            // by confirm_unselect_dependents; without dependents it is a plain UnselectStateTask.
            if (selector.hasSelectedDependentFeature(stateId)) {

                if (ResourceConfig.getBoolean(FeatureIds.confirm_unselect_dependents)) {
                    Bundle args = new Bundle();
                    args.putString("_title", getString(
                            StringResources.title_unselect_state));
                    args.putString("_message", getString(
                            StringResources.confirm_unselect_deps_message));
                    args.putString("_message_2", getString(
                            StringResources.confirm_unselect_deps_message_2));
                    args.putString("_positive_text", getString(
                            StringResources.button_yes));
                    args.putString("_negative_text", getString(
                            StringResources.button_no));
                    args.putBoolean("_cancelable", false);
                    // The request code 1003 is given both in the bundle and to setTargetFragment, and
                    // onActivityResult switches on it.
                    args.putInt("_request_code",
                            1003);
                    // The state id travels as a String and is parsed back with Integer.valueOf in
                    // onActivityResult.
                    args.putSerializable("_data",
                            Integer.toString(stateId));

                    ConfirmDialogFragment confirmDialog =
                            new ConfirmDialogFragment();
                    // The target fragment makes the dialog's answer arrive in onActivityResult.
                    confirmDialog.setTargetFragment(this,
                            1003);
                    confirmDialog.setArguments(args);
                    confirmDialog.show
                            (getParentFragmentManager(),
                                    "_confirm_dialog");

                } else {
                    FeatureListPresenter featurePresenter = (FeatureListPresenter) presenter;
                    UnselectStateWithDependentsTask task = new UnselectStateWithDependentsTask(stateId);
                    // handleSelectionResult gets true on every with-dependents path in this class
                    // and false on every plain unselect.
                    task.callback = result -> featurePresenter.handleSelectionResult(true, stateId, result);
                    task.execute();
                }
            } else {
                FeatureListPresenter featurePresenter = (FeatureListPresenter) presenter;
                UnselectStateTask task = new UnselectStateTask(stateId);
                // false is passed through unchanged to handleSelectionResult.
                task.callback = result -> featurePresenter.handleSelectionResult(false, stateId, result);
                task.execute();
            }
        }
    }

    @Override
    public void onNumericInput(int featureId, String input) {
        Timber.d("onNumericInput, featureId: %d, input: %s", featureId, input);

        // Non-blank input selects the feature with that value, while blank or empty input means
        // unselect.
        if (hasNonBlankText(input)) {

            // Check for valid input

            boolean validInput = NumericInputParser.isValidInput(input);
            // holder stays null for invalid text; a null from parseInput is also treated as
            // invalid and leads to the error dialog.
            NumericInputHolder holder = null;
            if (validInput) {
                holder = NumericInputParser.parseInput(input);
            }

            if (validInput && holder != null) {
                Timber.d("holder: %s", holder);
                KeySelector selector = getKeySelector();
                // Re-entering a value whose holder equals the stored input for an already selected
                // feature returns early, so no task runs and no progress dialog appears.
                if (selector.selectedFeatureSet.get(featureId)
                        && holder.equals(
                        selector.featureInputs.get(featureId))) {
                    return;
                }

                FeatureListPresenter featurePresenter = (FeatureListPresenter) presenter;
                // Goes through the presenter's view field, so it assumes the view is attached.
                featurePresenter.view.showProgress("Selecting feature...");
                SelectFeatureTask task = new SelectFeatureTask(featureId, holder);
                task.callback = result -> featurePresenter.onFeatureSelected(featureId, result);
                task.execute();

            } else {

                // Both error texts are looked up by resource name.
                Bundle args = new Bundle();
                args.putString("_message",
                        AppUtils.getResourceStringByName("error_invalid_numeric_input"));
                args.putString("_message_2",
                        AppUtils.getResourceStringByName("error_invalid_numeric_input_2"));

                ErrorDialogFragment errorDialog =
                        new ErrorDialogFragment();
                errorDialog.setArguments(args);
                // The error dialog uses the child fragment manager, while the progress, confirm
                // and menu dialogs use the parent manager.
                errorDialog.show
                        (getChildFragmentManager(),
                                "error_dialog");
            }
        } else {

            // Handle unselection

            KeySelector selector = getKeySelector();
            // Blank input for a feature that is not selected has nothing to undo.
            if (!selector.selectedFeatureSet.get(featureId)) {
                return;
            }

            ((FeatureListPresenter) presenter).unselectFeature(featureId);
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        Timber.d("onActivityResult, request: %d result: %d", request, result);

        // Only request 1003, the dependents confirmation, is handled; other codes do nothing.
        switch (request) {

            case 1003: {

                // Reverses the String written to "_data" in onStateSelected, for example "42" back
                // to 42; assumes data carries that extra.
                int stateId = Integer.valueOf(
                        data.getSerializableExtra("_data").toString());

                if (stateId == -1) {
                    Timber.w("invalid stateId: %d", stateId);
                    break;
                }

                // The id is parsed before the answer is read, so both answers act on the same
                // state.
                FeatureListPresenter featurePresenter = (FeatureListPresenter) presenter;
                // RESULT_OK unselects the state together with its dependents, and any other result
                // unselects the state alone.
                if (Activity.RESULT_OK == result) {
                    UnselectStateWithDependentsTask task = new UnselectStateWithDependentsTask(stateId);
                    task.callback = taskResult -> featurePresenter.handleSelectionResult(true, stateId, taskResult);
                    task.execute();
                } else {
                    UnselectStateTask task = new UnselectStateTask(stateId);
                    task.callback = taskResult -> featurePresenter.handleSelectionResult(false, stateId, taskResult);
                    task.execute();
                }
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {

        // If a group is shown, navigate up to its parent group

        int currentId = adapter.currentId;
        // At the top level (-1) it returns false so the host handles back; otherwise it returns
        // true and consumes the press.
        if (currentId != -1) {

            // The group to load comes from AppUtils.getGroupIdForFeature applied to the shown group id.
            int groupId = AppUtils.getGroupIdForFeature(currentId);

            ((FeatureListPresenter) presenter).loadFeatures(groupId, -1);

            // Example: while group 7 is shown and getGroupIdForFeature(7) gives 3, back loads
            // group 3.
            return true;
        }

        return false;
    }

    @Override
    public void onItemClicked(int position, View view) {
        Timber.d("onItemClicked: %d", position);

        int id;
        // Branches on the tapped row's view id; a grouping row opens the group stored in its
        // item_id tag.
        if (view.getId() == Id.grouping_row_item) {
            id = AppUtils.getTagInteger(view,
                    Id.item_id);

            ((FeatureListPresenter) presenter).loadFeatures(id, -1);

        } else if (view.getId() == Id.history_row_item) {
            // Read from the row's item_id tag, just as for grouping rows.
            int featureId = AppUtils.getTagInteger(view,
                    Id.item_id);
            // A history row loads the group that AppUtils.getGroupIdForFeature gives for the feature's id, not the feature
            // itself.
            id = AppUtils.getGroupIdForFeature(featureId);

            ((FeatureListPresenter) presenter).loadFeatures(id, -1);

        } else if (view.getId() == Id.comments_row_item && adapter.truncateComments) {

            // Comment expansion is keyed by group position, so the adapter position is mapped to
            // its group first.
            ExpandableListPosition relativePosition
                    = adapter.toFlatEntry(position);

            // Flips the stored flag for that group and redraws only the tapped row.
            boolean isExpanded = adapter.expandedComments.get(relativePosition.groupPos);
            adapter.expandedComments.put(relativePosition.groupPos, ! isExpanded);
            adapter.notifyItemChanged(position);

        } else if (view.getId() == Id.state_row_item) {

            // Only rows tagged type 2 are states; state rows of other types are ignored.
            byte type = AppUtils.getTagByte(view,
                    Id.item_type);
            id = AppUtils.getTagInteger(view,
                    Id.item_id);

            if (2 == type) {
                // The requested selection is the inverse of AppUtils.isStateSelected(id).
                onStateSelected(id, ! AppUtils.isStateSelected(id));
            }
        }
    }

    @Override
    public void onViewClicked(View view) {
        Timber.d("onViewClicked...");

        int id;
        // Check boxes carry their item type and id as view tags, read the same way as in
        // onItemClicked.
        if (view.getId() == Id.check_box) {
            byte type = AppUtils.getTagByte(view,
                    Id.item_type);
            id = AppUtils.getTagInteger(view, Id.item_id);
            // Type 2 check boxes toggle a state. Type 1 check boxes unselect a feature when
            // AppUtils.isFeatureSelected(id) holds, and otherwise open numeric input.
            if (2 == type) {
                onStateSelected(id, !AppUtils.isStateSelected(id));
            } else if (1 == type) {
                if (AppUtils.isFeatureSelected(id)) {
                    ((FeatureListPresenter) presenter).unselectFeature(id);
                } else {
                    onFeatureSelected(id);
                }
            }

        } else if (view.getId() == Id.input_row_item || view.getId() == Id.numeric_input) {
            // Both the input row and its numeric field open the numeric dialog, but only for type
            // 1 items.
            byte type = AppUtils.getTagByte(view,
                    Id.item_type);
            id = AppUtils.getTagInteger(view,
                    Id.item_id);

            if(1 == type) {
                onFeatureSelected(id);
            }

        } else if (view.getId() == Id.image_layout) {

            byte type = AppUtils.getTagByte(view,
                    Id.item_type);
            int itemId = AppUtils.getTagInteger(view,
                    Id.item_id);

            Timber.d("onThumbnailClicked...");

            // intent is assigned only on branches that fall through to startActivity; every other
            // branch returns first.
            Intent intent;

            // A state with a fact sheet path opens StateActivity. Otherwise its images load off the
            // click handler when AppUtils.stateHasImages holds, and no activity starts.
            if (2 == type) {

                if (hasText(AppUtils.getFactSheetPath(itemId))) {

                    // state_pager picks a paged state view over the single state view; both get
                    // the id under "_item_id".
                    intent = new Intent(getActivity(),
                            ResourceConfig.getBoolean(FeatureIds.state_pager) ? StatePagerActivity.class : StateActivity.class);
                } else {

                    // The state's feature id and its images are fetched on the io scheduler and
                    // handed back on the main thread to showImages, or to showSelectionError on
                    // failure; the subscription is kept in the presenter's disposables.
                    if (AppUtils.stateHasImages(itemId)) {
                        FeatureListPresenter featurePresenter = (FeatureListPresenter) presenter;
                        Timber.d("loadStateImages: %d", itemId);
                        featurePresenter.disposables.add(Observable.fromCallable(() -> FeatureListPresenter.getFeatureIdForState(itemId))
                                .flatMap(value -> featurePresenter.getStateImages((Integer) value))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(images -> featurePresenter.showImages(itemId, (List) images),
                                        error -> featurePresenter.showSelectionError((Throwable) error)));
                    }
                    // No activity starts on this path, with or without images.
                    return;
                }

            } else if (1 == type) {

                // Assumes the feature is among the adapter's loaded rows.
                FeatureModel feature = adapter.findFeatureById(itemId);
                if (feature.hasFactSheet()) {

                    intent = new Intent(getActivity(),
                            FeatureActivity.class);
                } else {

                    // A feature with neither fact sheet nor thumbnail reacts to the tap with
                    // nothing.
                    if (feature.hasThumbnail())
                        AppUtils.showGalleryForItem(getActivity(), type, itemId);

                    return;
                }

            } else {
                Timber.w("unknown itemType: %d", type);
                return;
            }

            // Both FeatureActivity and the state activities receive the id under "_item_id".
            intent.putExtra("_item_id", itemId);

            startActivity(intent);

        } else if (view.getId() == Id.filter_view) {

            FragmentActivity activity = getActivity();
            // With subsets disabled, tapping the filter bar does nothing.
            if (ResourceConfig.isSubsetsEnabled()) {

                Intent intent = new Intent(activity,
                        SubsetsActivity.class);
                intent.putExtra("_subset_type",
                        (byte) 1);
                AppUtils.startActivityDelayed(activity, intent);
            }

        }
    }

    /* Options Menu */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuRes.features_available_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.d("onOptionsItemSelected...");

        if (item.getItemId() == Id.action_menu) {

            Timber.d("showBottomMenu...");

            // Items are added in display order: title, restart, then find best and subsets when
            // each is enabled.
            ArrayList<ResultItem> menuItems = new ArrayList<>();

            // Set title

            String title = getString(StringResources.features_available);
            menuItems.add(new TextItem(title));

            // Add restart

            ActionItem restartItem = new ActionItem(Id.action_restart);
            restartItem.title = getString(StringResources.feature_menu_restart);
            restartItem.hint = getString(StringResources.feature_menu_restart_hint);
            restartItem.icon = AppResourceIds.ic_refresh_black_24dp;
            menuItems.add(restartItem);

            // Add find best

            if (ResourceConfig.getBoolean(FeatureIds.enable_best)) {
                ActionItem findBestItem = new ActionItem(Id.action_find_best);
                findBestItem.title = getString(StringResources.feature_menu_find_best);
                findBestItem.hint = getString(StringResources.feature_menu_find_best_hint);
                findBestItem.icon = AppResourceIds.ic_find_best2;
                menuItems.add(findBestItem);
            }

            // Add subsets

            if (ResourceConfig.isSubsetsEnabled()) {
                ActionItem subsetsItem = new ActionItem(Id.action_subsets);
                subsetsItem.title = getString(StringResources.feature_menu_subsets);
                subsetsItem.hint = getString(StringResources.feature_menu_subsets_hint);
                subsetsItem.icon = AppResourceIds.ic_filter_list_black_24dp;
                menuItems.add(subsetsItem);
            }

            // Show bottom menu

            Bundle args = new Bundle();
            args.putParcelableArrayList("_menu_items", menuItems);

            MenuFragment menuFragment = new MenuFragment();
            // This fragment is the menu's target under request code 2000.
            menuFragment.setTargetFragment(this, 2000);
            menuFragment.setArguments(args);
            menuFragment.show
                    (getParentFragmentManager(), "_bottom_menu");

            return true;
        }

        return false;
    }

    /* Bottom Menu */

    @Override
    public void onItemSelected(int position, ResultItem menuItem) {
        Timber.d("onMenuItemSelected: %d", position);

        // Only items of type 1 are acted on, and the cast below assumes every such item is an
        // ActionItem.
        if (menuItem.type == 1) {

            Timber.d("hideBottomMenu...");
            // Dismissed by the same "_bottom_menu" tag used to show it, before the action runs.
            Fragment menuFragment = getParentFragmentManager().findFragmentByTag("_bottom_menu");
            if (menuFragment != null) {
                ((MenuFragment) menuFragment).dismiss();
            }

            int id = ((ActionItem) menuItem).actionId;
            // Restart and find best go to MainActivity, while subsets runs a SubsetsTask for type
            // 1 subsets.
            if (id == Id.action_restart) {

                ((MainActivity) getActivity()).doRestart();

            } else if (id == Id.action_find_best) {

                ((MainActivity) getActivity()).doFindBest();

            } else if (id == Id.action_subsets) {

                new SubsetsTask(getActivity(), (byte) 1)
                        .execute();

            }
        }
    }

    @Override
    public void onSelectionChanged(int groupPosition, boolean isExpanded) {
        // Expansion changes are only logged.
        Timber.d("onGroupExpanded, groupPos: %d, isExpanded: %b", groupPosition, isExpanded);
    }

    public static KeySelector getKeySelector() {
        // Every selection check in this class reads this one application-level selector.
        return KeysApplication.getInstance().getKeySelector();
    }

}
