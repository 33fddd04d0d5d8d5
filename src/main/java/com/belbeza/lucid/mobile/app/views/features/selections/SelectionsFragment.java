/*
 * Shows a list of feature groups in a RecyclerView through FeaturesAdapter. FeatureListPresenter
 * loads the data and calls back through the view methods here to fill, refresh and scroll the list
 * and to show progress. Taps from the adapter arrive in onItemClicked and onViewClicked, which
 * toggle state selection through background tasks, ask for a numeric value before a feature is
 * selected, or open detail screens and image galleries. Current selections are read from the
 * application-wide KeySelector. Presenter and adapter are made in onCreate; the presenter is
 * attached in onCreateView, detached in onDestroyView, and asked to load in onActivityCreated
 * after adapter state is restored.
 */
package com.belbeza.lucid.mobile.app.views.features.selections;

import static app.input.util.AppUtils.hasNonBlankText;
import static app.input.util.AppUtils.hasText;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;
import timber.log.Timber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.resources.FeatureIds;
import app.resources.DimenRes;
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
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.BackPressHandler;
import app.ui.listeners.NumericInputListener;
import app.ui.listeners.ItemClickListener;
import app.ui.selection.SelectFeatureTask;
import app.ui.selection.SelectStateTask;
import app.ui.selection.UnselectStateWithDependentsTask;
import app.ui.selection.UnselectStateTask;
import app.ui.base2.BaseFragment;
import app.features.FeatureDividerDecoration;
import app.features.adapter.callback.FeatureSelectionCallback;
import app.feature.presenter.FeatureListPresenter;
import app.feature.presenter.FeatureListView;
import app.feature.presenter.FeatureSelectionListener;
import app.feature.model.FeatureModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.ui.FeatureActivity;
import com.belbeza.lucid.mobile.app.ui.StateActivity;
import com.belbeza.lucid.mobile.app.ui.StatePagerActivity;
import com.belbeza.lucid.mobile.app.views.features.adapter.FeaturesAdapter;
import com.belbeza.lucid.mobile.core.model.Image;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectionsFragment extends BaseFragment implements FeatureListView,
        BackPressHandler, ItemClickListener, FeatureSelectionCallback, NumericInputListener,
        ActivityCallbacks {

    /**
     * Bound in onCreateView, and given a fresh layout manager plus the long-lived adapter each
     * time the view is built.
     */
    @BindView(Id.recycler_view)
    public RecyclerView mRecyclerView;

    /**
     * Created as a FeatureListPresenter in onCreate; every use below casts it to that class to
     * reach loading, selection and image calls.
     */
    public FeatureSelectionListener presenter;
    /**
     * Created once in onCreate, so its rows and saved state outlive view recreation; this fragment
     * is its listener for clicks and expansion.
     */
    public FeaturesAdapter adapter;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restore runs before the load below, so the adapter already holds its saved state when
        // the presenter starts filling it.
        if(savedInstanceState != null) {
            adapter.restoreState(savedInstanceState);
        }

        ((FeatureListPresenter) presenter).loadFeatures(false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Timber.d("onActivityResult, request: %d result: %d", requestCode, resultCode);

        // Only request code 1003 is handled. It is the code of the unselect confirmation dialog
        // built in setStateSelected, which carries the state id as a string in "_data".
        switch(requestCode) {
            case 1003:

                final Object response = data.getSerializableExtra("_data");
                // The id travels as a String, so it is parsed back here; text that is not a number
                // makes Integer.valueOf throw NumberFormatException.
                final int stateId = Integer.valueOf(response.toString());

                if(stateId == -1) {
                    Timber.w("invalid stateId: %d", stateId);
                    return;
                }

                final FeatureListPresenter listPresenter = (FeatureListPresenter) presenter;
                // A positive answer unselects the state together with its selected dependent
                // features; any other result unselects only the state, and afterSelection is told
                // true or false to match.
                if(Activity.RESULT_OK == resultCode) {
                    final UnselectStateWithDependentsTask task = new UnselectStateWithDependentsTask(stateId);
                    task.callback = result -> listPresenter.afterSelection(true, stateId, result);
                    task.execute();
                } else {
                    final UnselectStateTask task = new UnselectStateTask(stateId);
                    task.callback = result -> listPresenter.afterSelection(false, stateId, result);
                    task.execute();
                }
        }
    }

    @Override
    public void showFeatureModel(final FeatureModel feature)
    {
        Timber.d("onLoadFeature...");

        // On an empty adapter the feature becomes the whole list, set through updateFeatures
        // rather than by inserting rows.
        if(adapter.getFeatureCount() == 0) {

            final List<FeatureModel> list = new ArrayList<>();
            list.add(feature);

            adapter.updateFeatures(-1, list);

        } else {

            if(adapter.indexOfFeature(feature.id) != -1) {

                // refresh...
                final int index = adapter.indexOfFeature(feature.id);
                // Read before the set below, because getGroupSize reads the feature stored at
                // index.
                final int oldCount = adapter.getGroupSize(index);
                // Replacing in place keeps the feature's index, so its first row stays at the same
                // adapter position.
                adapter.features.set(index, feature);
                // getFlatOffset turns the feature index into the adapter position of the feature's
                // own row; getGroupSize counts that row plus the rows under it, which is why one
                // is subtracted when computing kept rows.
                final int position = adapter.getFlatOffset(index);
                adapter.notifyItemChanged(position);
                final int newCount = adapter.getGroupSize(index);

                // notify the rows kept, then the rows inserted or removed
                if(newCount > oldCount) {
                    final int added = newCount - oldCount;
                    // kept equals oldCount - 1, the child rows that existed before. Example:
                    // oldCount 3 and newCount 5 give added 2 and kept 2, so rows position+1 and
                    // position+2 change and two rows are inserted at position+3.
                    final int kept = newCount - added - 1;
                    adapter.notifyItemRangeChanged(position + 1, kept);
                    adapter.notifyItemRangeInserted(position + kept + 1, added);
                } else {
                    final int removed = oldCount - newCount;
                    // kept equals newCount - 1. Example: oldCount 4 and newCount 2 give removed 2
                    // and kept 1, so row position+1 changes and two rows are removed from
                    // position+2. Equal counts give removed 0, so only the kept rows are redone.
                    final int kept = oldCount - removed - 1;
                    adapter.notifyItemRangeChanged(position + 1, kept);
                    adapter.notifyItemRangeRemoved(position + kept + 1, removed);
                }

            } else {
                // A feature not yet shown is appended, so its rows go after all others; its own
                // row is announced first, then its child rows if the group has any.
                adapter.features.add(feature);
                adapter.emptyRowShown = adapter.getFeatureCount() == 0;
                final int index = adapter.indexOfFeature(feature.id);
                final int position = adapter.getFlatOffset(index);
                adapter.notifyItemRangeInserted(position, 1);
                final int count = adapter.getGroupSize(index);
                if(count > 1) {
                    adapter.notifyItemRangeInserted(position + 1, count - 1);
                }
            }
        }

    }

    @Override
    public void showFeatureModels(final List<FeatureModel> features)
    {
        Timber.d("onLoadFeatures...");

        // A full list replaces the adapter content in one call.
        adapter.updateFeatures(-1, features);
    }

    @Override
    public void onItemClicked(int position, View view) {
        Timber.d("onItemClicked: %d", position);

        // Row taps act only on state rows: tag item_type 2 marks a state, whose current selection
        // is flipped; other types are ignored here.
        if(view.getId() == Id.state_row_item) {

            final byte itemType = AppUtils.getTagByte(view, Id.item_type);
            final int itemId = AppUtils.getTagInteger(view, Id.item_id);

            if(2 == itemType) {
                setStateSelected(itemId, !AppUtils.isStateSelected(itemId));
            }
        }
    }

    @Override
    public void onViewClicked(View view) {

        Timber.d("onViewClicked...");

        // Check box: a state (type 2) toggles like a row tap. A feature (type 1) is unselected if
        // selected; otherwise a value must be entered first, so the numeric input dialog opens.
        if(view.getId() == Id.check_box) {

            final byte itemType = AppUtils.getTagByte(view, Id.item_type);
            final int itemId = AppUtils.getTagInteger(view, Id.item_id);

            if(2 == itemType) {

                final boolean selected = AppUtils.isStateSelected(itemId);

                setStateSelected(itemId, !selected);

            } else if(1 == itemType) {

                if(AppUtils.isFeatureSelected(itemId)) {
                    ((FeatureListPresenter) presenter).unselectFeature(itemId);
                } else {
                    showNumericInput(itemId);
                }
            }

        } else if(view.getId() == Id.input_row_item || view.getId() == Id.numeric_input) {

            final byte itemType = AppUtils.getTagByte(view, Id.item_type);
            final int itemId = AppUtils.getTagInteger(view, Id.item_id);

            // Tapping an input row or its value field opens the numeric dialog for features only,
            // so a selected value can be changed.
            if(1 == itemType) {
                showNumericInput(itemId);
            }

        } else if(view.getId() == Id.image_layout) {

            final byte itemType = AppUtils.getTagByte(view, Id.item_type);
            final int itemId = AppUtils.getTagInteger(view, Id.item_id);

            Timber.d("onThumbnailClicked...");

            // State thumbnail: with a fact sheet, the state detail screen opens, choosing the
            // pager variant when the state_pager config flag is set.
            if(2 == itemType) {

                final Intent intent;

                final String factSheetPath = AppUtils.getFactSheetPath(itemId);

                if (hasText(factSheetPath)) {

                    intent = new Intent(getContext(), ResourceConfig.getBoolean(FeatureIds.state_pager) ? StatePagerActivity.class : StateActivity.class);

                } else {

                    // Without a fact sheet, the state's feature id is found and its selected state
                    // images are fetched on the io scheduler. The images or the error are
                    // delivered on the main thread, and the subscription is kept in the
                    // presenter's disposables.
                    if(AppUtils.stateHasImages(itemId)) {
                        final FeatureListPresenter listPresenter = (FeatureListPresenter) presenter;
                        Timber.d("loadStateImages: %d", itemId);
                        listPresenter.disposables.add(Observable.fromCallable(() -> FeatureListPresenter.findFeatureId(itemId))
                                .flatMap(id -> listPresenter.getSelectedStateImages((Integer) id))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(images -> listPresenter.showImages(itemId, (List) images),
                                        error -> listPresenter.onImagesError((Throwable) error)));
                    }

                    // This return is required: intent is only assigned in the fact-sheet branch,
                    // so Java would reject reaching the putExtra below without it.
                    return;
                }

                intent.putExtra("_item_id", itemId);
                startActivity(intent);

            } else if(1 == itemType) {

                // Feature thumbnail: without a fact sheet, a thumbnail opens the item gallery and
                // nothing else happens; with one, the feature detail screen opens.
                final FeatureModel model = adapter.findFeatureById(itemId);
                if (!model.hasFactSheet()) {

                    if(model.hasThumbnail()) {

                        AppUtils.showGalleryForItem(getContext(), itemType, itemId);
                    }

                    return;
                }

                final Intent intent = new Intent(getContext(), FeatureActivity.class);
                intent.putExtra("_item_id", itemId);
                startActivity(intent);

            } else {
                Timber.w("unknown itemType: %d", itemType);
            }
        }
    }

    @Override
    public void showFeatureImages(final int stateId, final List<Image> images)
    {
        Timber.d("onLoadStateImages: %d", stateId);

        final int galleryMode = AppUtils.getIntegerResource(IntegerRes.state_image_gallery_mode);

        // find best index for thumbnail...
        int index = -1;
        // The gallery starts at the image whose file name equals the state's thumbnail path; with
        // no thumbnail or no match, index stays -1. Example: thumbnail b.jpg with images a.jpg,
        // b.jpg gives index 1.
        final String thumbnail = AppUtils.getThumbnailPath(stateId);
        if(hasText(thumbnail)) {
            for(int i=0; i<images.size(); i++) {
                if(thumbnail.equals (images.get(i).getFilename())) {
                    index = i;
                    break;
                }
            }
        }

        AppUtils.startImageGallery(getContext(), AppUtils.toGalleryImages(new ArrayList<>(images)), galleryMode, index);
    }

    @Override
    public void refreshAll()
    {
        Timber.d("refreshAll...");

        Timber.d("refreshAll...");

        // Marks every row as changed, so all visible rows rebind.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideProgress()
    {
        // Looks up the dialog by the "_progress_dialog" tag that showProgress uses; if none is
        // showing, nothing happens.
        final Fragment fragment = getFragmentManager().findFragmentByTag("_progress_dialog");
        if(fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    @Override
    public void refreshFeature(final int stateId)
    {
        Timber.d("refreshFeature: %d", stateId);

        adapter.refreshFeature(stateId);
    }

    @Override
    public void showProgress(final String message)
    {
        final Bundle dialogData = new Bundle();
        dialogData.putString("_title", getString(StringResources.dialog_please_wait));
        dialogData.putString("_message", message);
        // The user cannot dismiss it; hideProgress removes it by the same tag.
        dialogData.putBoolean("_cancelable", false);

        final ProgressDialogFragment newFragment = new ProgressDialogFragment();
        newFragment.setArguments(dialogData);
        newFragment.show(getFragmentManager(), "_progress_dialog");
    }

    @Override
    public void refreshState(final int stateId)
    {
        Timber.d("refreshState: %d", stateId);

        // The adapter refreshes by feature, so the state is mapped to the feature that contains
        // it, and that whole group is refreshed.
        final int featureId = AppUtils.getFeatureIdForState(stateId);
        adapter.refreshFeature(featureId);
    }

    @Override
    public void scrollToFeature(final int featureId)
    {
        Timber.d("scrollToFeature: %d", featureId);

        // The feature's first row (after the rows of the features before it) is the scroll
        // position. An unknown feature (-1) scrolls to the top.
        final int position = adapter.indexOfFeature(featureId);
        Timber.d("scrollToPosition: %d", position);

        // The cast relies on the LinearLayoutManager set in onCreateView; the null check covers a
        // RecyclerView with no layout manager yet.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if(layoutManager != null) {
            Timber.v("scrollToPositionWithOffset: %d", position);
            // Offset 0 puts the feature's first row at the top edge of the list.
            layoutManager.scrollToPositionWithOffset(position == -1 ? 0 : adapter.getFlatOffset(position), 0);
        }
    }

    public void setStateSelected(final int stateId, final boolean selected)
    {
        Timber.d("onStateSelected, stateId: %d, selected: %b", stateId, selected);

        final FeatureListPresenter listPresenter = (FeatureListPresenter) presenter;

        // Selecting runs SelectStateTask and hands its result to the presenter; unselecting
        // depends on whether a selected feature depends on this state.
        if(selected) {

            final SelectStateTask task = new SelectStateTask(stateId);
            task.callback = result -> listPresenter.onStateSelected(stateId, result);
            task.execute();

        } else {

            final boolean hasDependents = getSelectionModel().hasSelectedDependentFeature(stateId);
            if(hasDependents) {

                // get app config option...
                final boolean showConfirmDialog = ResourceConfig.getBoolean(FeatureIds.confirm_unselect_dependents);
                // With confirmation on, the dialog sends its answer to onActivityResult through
                // the target fragment and request code 1003, with the state id in "_data"; with it
                // off, dependents are unselected at once.
                if(showConfirmDialog) {

                    final Bundle dialogData = new Bundle();
                    dialogData.putString("_title", getString(StringResources.title_unselect_state));
                    dialogData.putString("_message", getString(StringResources.confirm_unselect_deps_message));
                    dialogData.putString("_message_2", getString(StringResources.confirm_unselect_deps_message_2));
                    dialogData.putString("_positive_text", getString(StringResources.button_yes));
                    dialogData.putString("_negative_text", getString(StringResources.button_no));
                    dialogData.putBoolean("_cancelable", false);
                    dialogData.putInt("_request_code", 1003);

                    // data is stateId
                    dialogData.putSerializable("_data", Integer.toString(stateId));

                    // display dialog...
                    final ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
                    newFragment.setTargetFragment(this, 1003);
                    newFragment.setArguments(dialogData);
                    newFragment.show(getFragmentManager(), "_confirm_dialog");

                } else {

                    final UnselectStateWithDependentsTask task = new UnselectStateWithDependentsTask(stateId);
                    task.callback = result -> listPresenter.afterSelection(true, stateId, result);
                    task.execute();
                }

            } else {
                // No dependents: only the state itself is unselected, and afterSelection is told
                // false.
                final UnselectStateTask task = new UnselectStateTask(stateId);
                task.callback = result -> listPresenter.afterSelection(false, stateId, result);
                task.execute();
            }
        }
    }

    @Override
    public void onSelectionChanged(int position, boolean expanded)
    {
        // Only logs the position and the expansion flag.
        Timber.d("onGroupExpanded, groupPos: %d, isExpanded: %b", position, expanded);
    }

    public void showNumericInput(int featureId)
    {
        Timber.d("onFeatureSelected, featureId: %d", featureId);

        // display numeric input dialog...
        NumericInputDialog dialog = NumericInputDialog.newInstance(featureId);
        // The entered value comes back through onNumericInput on this fragment.
        dialog.listener = this;
        dialog.show(getFragmentManager(), "numeric_input");
    }

    @Override
    public void onNumericInput(final int featureId, final String input)
    {
        // Blank input means clearing: a selected feature is unselected, and an unselected one is
        // left as it is.
        if(hasNonBlankText(input)) {
            // first validate input...

            final boolean isValidInput = NumericInputParser.isValidInput(input);

            if (isValidInput) {

                // ignore input that matches the current selection
                final NumericInputHolder newInput = NumericInputParser.parseInput(input);

                // The parsed value is compared with the stored one; an equal value on an already
                // selected feature returns early, so no task or progress dialog runs.
                if (getSelectionModel().selectedFeatureSet.get(featureId)
                        && newInput.equals(getSelectionModel().featureInputs.get(featureId))) {
                    return;
                }

                final FeatureListPresenter listPresenter = (FeatureListPresenter) presenter;
                // Progress is shown before the task starts; the task's result goes to the
                // presenter's onFeatureSelected.
                listPresenter.view.showProgress("Selecting feature...");
                final SelectFeatureTask task = new SelectFeatureTask(featureId, newInput);
                task.callback = result -> listPresenter.onFeatureSelected(featureId, result);
                task.execute();

            } else {

                final Bundle dialogData = new Bundle();

                // Invalid input opens an error dialog whose two messages are looked up by resource
                // name.
                dialogData.putString("_message", AppUtils.getResourceStringByName("error_invalid_numeric_input"));
                dialogData.putString("_message_2", AppUtils.getResourceStringByName("error_invalid_numeric_input_2"));

                // display dialog...
                final ErrorDialogFragment newFragment = new ErrorDialogFragment();
                newFragment.setArguments(dialogData);
                newFragment.show(getFragmentManager(), "error_dialog");
            }

        } else {

            final boolean isSelected = getSelectionModel().selectedFeatureSet.get(featureId);

            if(isSelected) {
                ((FeatureListPresenter)presenter).unselectFeature(featureId);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        ((FeatureListPresenter)presenter).detachView();

        // Detaching here pairs with attachView in onCreateView, so each created view is attached
        // once and detached once.
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Adapter state goes into the bundle that onActivityCreated later hands back to
        // restoreState.
        adapter.saveState(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // create presenter
        presenter = new FeatureListPresenter();

        // Presenter and adapter are built here, before any view exists, and live on across
        // onDestroyView and onCreateView.
        adapter = new FeaturesAdapter(getContext(), Glide.with(getContext()), 1);
        adapter.setHasStableIds(false);
        // This fragment is the adapter's listener for child clicks, group expansion and view
        // clicks.
        adapter.childClickListener = this;
        adapter.expansionListener = this;
        adapter.viewClickListener = this;

        // Turns on the callback to onCreateOptionsMenu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(MenuRes.features_chosen_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(Layout.fragment_features_selected, container, false);

        // Binding must come before mRecyclerView is used below.
        ButterKnife.bind(this, rootView);

        // presenter
        ((FeatureListPresenter)presenter).attachView(this);

        // A new layout manager for each view but the same adapter instance, so rows survive view
        // recreation.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);

        // Dividers use padding_normal for both of their insets.
        mRecyclerView.addItemDecoration(
                new FeatureDividerDecoration(getContext(),
                        AppUtils.getDimensionPixelSize(DimenRes.padding_normal),
                        AppUtils.getDimensionPixelSize(DimenRes.padding_normal)));

        return rootView;
    }

    @Override
    public boolean onBackPressed()
    {
        // Always returns false; this fragment takes no action of its own on back.
        return false;
    }

    /**
     * Selection state lives in the application-wide key selector, shared by every caller.
     */
    public static KeySelector getSelectionModel()
    {
        final KeysApplication application = KeysApplication.getInstance();
        return application.getKeySelector();
    }
}
