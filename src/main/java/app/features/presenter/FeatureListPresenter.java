/*
 * Loads the features under a parent feature, or the top level when the parent is -1, turns them
 * into FeatureModel items and pushes them to a FeatureListView. attachView subscribes the
 * presenter to EventBus keys that either reload the list or refresh one feature or state, and
 * detachView unsubscribes it. Loading runs on the io scheduler and delivers on the main thread,
 * with each subscription kept in disposables. Select and unselect requests run as tasks whose
 * callbacks refresh the view.
 */
package app.features.presenter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

import app.content.EntityHelper;
import app.feature.model.FeatureModel;
import app.selection.FeatureSelectionChange;
import app.ui.selection.SelectFeatureTask;
import app.ui.selection.UnselectFeatureTask;
import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.keyselect.event.EventListener;
import app.resources.KeysApplication;
import app.ui.base2.BasePresenter;
import app.ui.base2.BaseView;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.State;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FeatureListPresenter extends BasePresenter<FeatureListView> implements FeatureListEvents, EventListener {

    /**
     * -1 means no parent feature is shown. loadFeatures overwrites this value, and onEvent reloads
     * whatever level it holds.
     */
    public int parentFeatureId = -1;

    @Override
    public void attachView(FeatureListView mvpView) {
        super.attachView(mvpView);

        // Subscribe to various EventBus events
        EventBus.getInstance().subscribe("init_key", this);
        EventBus.getInstance().subscribe("restart_key", this);
        EventBus.getInstance().subscribe("feature_selected", this);
        EventBus.getInstance().subscribe("state_selected", this);
        EventBus.getInstance().subscribe("features_changed", this);
        EventBus.getInstance().subscribe("subsets_changed", this);
        EventBus.getInstance().subscribe("restore_session", this);
    }

    @Override
    public void detachView() {
        super.detachView();

        // Undoes the subscriptions made in attachView, so events stop reaching a presenter with no
        // view.
        EventBus.getInstance().unsubscribe(this);
    }

    @Override
    public void onEvent(String eventType, Event event) {
        Timber.v("onEvent: %s", eventType);

        // reset collapses the view before reloading. reload reruns loadFeatures with the current
        // parent and no preselected feature.
        boolean reset = false;
        boolean reload = false;

        //
        // Process event; selecting feature/state or reloading data after the data changed
        //
        if ("init_key".equals(eventType) ||
            "restart_key".equals(eventType) ||
            "restore_session".equals(eventType) ||
            "subsets_changed".equals(eventType)) {
            //
            // Data is changed; reset the view when no parent feature is shown
            //
            reset = this.parentFeatureId == -1;
            // Example: restart_key with parentFeatureId 5 reloads feature 5's list and keeps the
            // expansion state; with -1 it collapses everything first.
            reload = true;

        } else if ("subsets_changed".equals(eventType) ||
            "features_changed".equals(eventType)) {
            //
            // Feature list is changed
            //
            reload = true;

        } else if ("feature_selected".equals(eventType)) {
            //
            // Feature selected
            //
            FeatureSelectionChange featureSelectionChange = (FeatureSelectionChange) event.data;
            // Both values are logged, but only the id reaches onFeatureIdLoaded.
            int featureId = featureSelectionChange.featureId;
            boolean isSelected = featureSelectionChange.selected;

            Timber.d("handleFeatureSelected: %d:%b", featureId, isSelected);

            // Observable.just already holds the id, so the chain only hands the refresh to the
            // main thread.
            disposables.add(Observable.just(featureId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFeatureIdLoaded));

        } else if ("state_selected".equals(eventType)) {
            FeatureSelectionChange featureSelectionChange = (FeatureSelectionChange) event.data;
            int stateId = featureSelectionChange.featureId;
            boolean isSelected = featureSelectionChange.selected;

            Timber.d("handleStateSelected: %d:%b", stateId, isSelected);

            // Routed through onStateIdLoaded, which passes the state id carried in the payload's
            // featureId to refreshState.
            disposables.add(Observable.just(stateId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onStateIdLoaded));

        }

        // Runs once per event, even when a branch above both resets and reloads.
        if (reload) {
            Timber.d("onEvent, key: %s - reloading data...", eventType);

            if (reset) {
                view.collapseAll();
            }
            loadFeatures(this.parentFeatureId, -1);
        }

        // Checked after the reload, so subsets_changed both reloads the features and refreshes the
        // subsets.
        if ("subsets_changed".equals(eventType)) {
            view.refreshSubsets();
        }
    }

    /**
     * The parent id is stored before the asynchronous load starts, so events that arrive meanwhile
     * reload the same level.
     */
    public void loadFeatures(int parentFeatureId, int selectedFeatureId) {
        Timber.d("loadFeatures: %d, feature: %d", parentFeatureId, selectedFeatureId);

        this.parentFeatureId = parentFeatureId;

        // Pipeline: read the active feature ids, query the features for the parent, expand each
        // into a FeatureModel (with states for type 1), gather them into one list, and show it or
        // the error. queryFeatures and loadStates turn SQLException into empty lists, so the error
        // path only sees other exceptions.
        disposables.add(Observable.fromCallable(FeatureListPresenter::getFeatureIds)
                .map(featureIds -> queryFeatures(parentFeatureId, featureIds))
                .flatMap(Observable::fromIterable)
                .flatMap(this::toFeatureItem)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(featureItems -> showFeatures(parentFeatureId, selectedFeatureId, (List) featureItems),
                        error -> showLoadError((Throwable) error)));
    }

    public void onFeatureIdLoaded(Integer featureId) {
        view.refreshFeature(featureId);
    }

    public void onStateIdLoaded(Integer stateId) {
        view.refreshState(stateId);
    }

    public final void selectFeature(final int featureId, final boolean isSelected) {
        SelectFeatureTask task = new SelectFeatureTask(featureId);
        // The task's boolean result is ignored. The refresh follows the requested isSelected:
        // every row when selecting, only the featureId's state row otherwise.
        task.callback = result -> handleSelectionResult(isSelected, featureId, result);
        task.execute();
    }

    public void onFeatureSelectionRequested(int featureId, boolean isSelected) {
        // A deselection request unselects the feature; any other request selects it.
        if (!isSelected) {
            unselectFeature(featureId);
            return;
        }
        selectFeature(featureId, true);
    }

    public void handleSelectionResult(final boolean isSelected, final int featureId, boolean result) {
        if (isSelected) {
            view.refreshAll();
        } else {
            view.refreshState(featureId);
        }
    }

    /**
     * selectedFeatureId -1 means nothing to highlight, and reloads from onEvent always pass -1.
     */
    public void showFeatures(int parentFeatureId, int selectedFeatureId, List featureItems) {
        view.showFeatureItems(parentFeatureId, featureItems);

        if (selectedFeatureId != -1) {
            view.showSelectedFeature(selectedFeatureId);
        }
    }

    /**
     * Each feature becomes a one-item observable of its FeatureModel. Only feature type 1 loads
     * its states; other types are emitted without them.
     */
    public ObservableSource toFeatureItem(Object item) {
        Feature feature = (Feature) item;
        Observable featureSingle = Observable.just(new FeatureModel(feature));

        if (1 == feature.getFeatureType()) {
            // Zip the feature with its list of states
            int featureId = feature.getId();
            Observable statesSingle =
                    Observable.fromCallable(() -> loadStates(featureId, null));

            // zip pairs the single model with the single state list, so exactly one combined model
            // comes out.
            return Observable.zip(featureSingle, statesSingle, FeatureListCombiner.INSTANCE);
        } else {
            // Feature without states
            return featureSingle;
        }
    }

    /**
     * stateIds is not read and every state of the feature is returned. A SQLException yields an
     * empty list so the rest of the load goes on.
     */
    public final List<State> loadStates(int featureId, Set<Integer> stateIds) {
        try {
            return getDatabase().getStateDao().getStatesForFeature(featureId);
        }
        catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the feature's state ids lazily when subscribed and maps them to images with
     * EntityHelper. A SQLException from getStateIds reaches subscribers as an error.
     */
    public ObservableSource getStateImages(Integer featureId) {
        int id = featureId;
        return Observable.fromCallable(() -> getStateIds(id))
                .map(states -> EntityHelper.getStateImagesForStates(states));
    }

    public final List<Integer> getStateIds(int featureId) throws SQLException {
        return getDatabase().getStateDao().getStateIdsForFeature(featureId);
    }

    public static DatabaseHelper getDatabase() {
        return KeysApplication.getInstance().getDatabase();
    }

    /**
     * The features come back filtered by the active ids. A SQLException returns an empty list,
     * dropping even the parent row.
     */
    public List<Feature> queryFeatures(int parentId, Set<Integer> featureIds) {
        try {
            List<Feature> features = getDatabase().getFeatureDao().getFeatures(parentId, featureIds);

            // Example: parent 5 with children [8, 9] gives [5, 8, 9], so the parent heads the
            // list.
            if (parentId != -1) {
                // Add parent feature on top of feature list
                features.add(0, getDatabase().getFeatureDao().getFeature(parentId));
            }

            return features;
        } catch (SQLException exception) {
            return new ArrayList<>();
        }
    }

    public void showLoadError(Throwable throwable) {
        view.showErrorWithThrowable(throwable.getMessage(), throwable);
    }

    /**
     * Built from the key selector's active features.
     */
    public static Set getFeatureIds() {
        return AppUtils.bitSetToSet(
                KeysApplication.getInstance().getKeySelector().activeFeatures);
    }

    /**
     * Looks up, through the state DAO, the id of the feature that owns the given state.
     */
    public static Integer getFeatureIdForState(int stateId) throws SQLException {
        return getDatabase().getStateDao().getFeatureId(stateId);
    }

    public void unselectFeature(final int featureId) {
        // Shown before the task starts. onFeatureDeselected later calls hideProgress.
        view.showProgress("Unselecting feature...");
        UnselectFeatureTask task = new UnselectFeatureTask(featureId);
        // The boolean result is ignored; the callback always refreshes the row and closes the
        // progress.
        task.callback = result -> onFeatureDeselected(featureId, result);
        task.execute();
    }

    /**
     * Refreshes the feature row and closes any progress display.
     */
    public void onFeatureSelected(int featureId, boolean state) {
        view.refreshFeature(featureId);
        view.hideProgress();
    }

    /**
     * Refreshes only that state's row and leaves any progress display alone.
     */
    public void onStateSelected(int stateId, boolean state) {
        view.refreshState(stateId);
    }

    public void onFeatureDeselected(int featureId, boolean state) {
        view.refreshFeature(featureId);
        view.hideProgress();
    }

    public void showSelectionError(Throwable throwable) {
        view.showErrorWithThrowable(throwable.getMessage(), throwable);
    }

    /**
     * Passes one state's images to the view, keyed by the state id.
     */
    public void showImages(int stateId, List stateImages) {
        view.showImageList(stateId, stateImages);
    }

}
