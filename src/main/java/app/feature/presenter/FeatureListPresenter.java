/*
 * Loads feature models for the selected features and pushes them to a FeatureListView, reloading
 * when event bus notifications arrive. Events received between attachView and detachView trigger
 * either a full reload of every selected feature or a reload of a single feature. Both paths read
 * the database on the io scheduler and deliver results to the view on the Android main thread.
 * buildFeatureModel is shared by both paths and produces a display name, plus the selected states
 * for type 1 features, which FeatureStatesSetter merges in. Selection tasks report back through
 * callbacks that refresh the view.
 */
package app.feature.presenter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

import app.resources.KeysApplication;
import app.keyselect.KeySelector;
import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.keyselect.event.EventListener;
import app.content.EntityHelper;
import app.selection.FeatureSelectionChange;
import app.ui.base2.BasePresenter;
import app.feature.model.FeatureModel;
import app.ui.selection.SelectFeatureTask;
import app.ui.selection.UnselectFeatureTask;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.Image;
import com.belbeza.lucid.mobile.core.model.State;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FeatureListPresenter extends BasePresenter<FeatureListView> implements FeatureSelectionListener, EventListener
{
    // Event keys.
    private static final String EVENT_INIT_KEY = "init_key";
    private static final String EVENT_RESTART_KEY = "restart_key";

    @Override
    public void attachView(FeatureListView view)
    {
        super.attachView(view);

        // Listens only while a view is attached; detachView drops all five registrations with a
        // single unregister call.
        EventBus.getInstance().register(EVENT_INIT_KEY, this);
        EventBus.getInstance().register(EVENT_RESTART_KEY, this);
        EventBus.getInstance().register("feature_selected", this);
        EventBus.getInstance().register("state_selected", this);
        EventBus.getInstance().register("restore_session", this);
    }

    @Override
    public void detachView()
    {
        super.detachView();

        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onEvent(String key, Event event)
    {
        // Init, restart and session restore all rebuild the whole list and ask for a scroll to the
        // top.
        if (EVENT_INIT_KEY.equals(key) || EVENT_RESTART_KEY.equals(key) || "restore_session".equals(key)) {
            loadFeatures(true);
        }
        else if ("feature_selected".equals(key)) {
            // The cast throws ClassCastException if the event data carries another type.
            FeatureSelectionChange change = (FeatureSelectionChange)event.data;
            int featureId = change.featureId;
            boolean on = change.selected;
            Timber.d("handleFeatureSelected: %d:%b", featureId, on);

            loadFeature(featureId);
        }
        else if ("state_selected".equals(key))
        {
            FeatureSelectionChange change = (FeatureSelectionChange)event.data;
            // The state's ID travels in the featureId field of the change.
            int stateId = change.featureId;
            boolean on = change.selected;
            Timber.d("handleStateSelected: %d:%b", stateId, on);

            // Load the feature that owns the state.
            loadFeature(AppUtils.getFeatureIdForState(stateId));
        }
    }

    /**
     * Both accessors read the application singleton on each call, and the lambdas below call them
     * on the io thread.
     */
    public static DatabaseHelper getDatabaseHelper() {
        return KeysApplication.getInstance().getDatabase();
    }

    public static KeySelector getKeySelector() {
        return KeysApplication.getInstance().getKeySelector();
    }

    public static Integer findFeatureId(int stateId) throws SQLException {
        // Find feature ID for this state.
        return getDatabaseHelper().getStateDao().getFeatureId(stateId);
    }

    public final void loadFeature(int featureId)
    {
        Timber.d("loadFeature: %d", featureId);
        // The feature is read only when the observable is subscribed, so the DAO call runs on the
        // io scheduler set below.
        Observable<Feature> single = Observable.fromCallable(() -> getDatabaseHelper().getFeatureDao().getFeature(featureId));

        // subscribeOn also covers buildFeatureModel's parent lookups and state query, since they
        // run inside the flatMap on the same thread. Any error, including one thrown by the
        // callable, reaches onLoadError on the main thread.
        disposables.add(single
                .flatMap(feature -> buildFeatureModel(feature))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFeature, this::onLoadError));
    }

    public final void loadFeatures(boolean scrollToTop)
    {
        Timber.d("loadFeatures...");
        // A failed feature query yields an empty list through getFeatures, so the view then
        // receives an empty list instead of an error.
        Observable<List<Feature>> multiFeatures = Observable.fromCallable(() -> getFeatures(getKeySelector().getSelectedFeatureIds()));

        // Every inner observable from buildFeatureModel emits synchronously, so flatMap keeps the
        // order returned by getFeatures. toList then collects one model per feature before
        // showFeatures runs.
        disposables.add(multiFeatures
                .flatMap(Observable::fromIterable)
                .flatMap(feature -> buildFeatureModel(feature))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showFeatures(scrollToTop, result), this::onFeaturesError));
    }

    /**
     * Builds a model for the feature and sets its list name. Features of type 1 also get their
     * selected states.
     *
     * @param feature The feature to describe in the model.
     * @return Returns an observable of the feature model.
     */
    public final Observable<FeatureModel> buildFeatureModel(Feature feature)
    {
        // The constructor copies the raw fields, and the name and comments are overwritten below.
        FeatureModel featureModel = new FeatureModel(feature);

        // The name is the list name if set, else for a grouped feature a compound name built from
        // its parent groups, else the plain name.
        String name;
        if (feature.hasListName())
            name = feature.getListName();
        else if (feature.getGroupId() > 0)
        {
            // Make a compound name.
            StringBuilder builder = new StringBuilder();
            builder.append(feature.getName());
            try
            {
                Feature current = feature;
                // Walks upward, prepending each ancestor, until a feature with group ID -1. For
                // example, Leaf under Stem (no list name) under a parent with list name Plant
                // gives "Plant > Stem > Leaf", and the walk stops at Plant even if Plant has its
                // own group.
                while (-1 != current.getGroupId()) {
                    Feature parent = AppUtils.getDatabaseHelper().getFeatureDao().getFeature(current.getGroupId());
                    current = parent;
                    if (parent.hasListName())
                    {
                        // Use this parent's list name, and stop there.
                        builder.insert(0, parent.getListName().concat(" > "));
                        break;
                    }
                    else
                    {
                        // Prepend parent name to my name.
                        builder.insert(0, parent.getName().concat(" > "));
                    }
                }
            }
            catch (SQLException ex) { /* Safe to ignore. */ }

            // If a lookup failed, the name holds only the ancestors added before the failure.
            name = builder.toString();
        }
        else
            name = feature.getName();
        featureModel.name = name;
        featureModel.comments = null;

        // Create another observable for loading states
        if (1 == feature.getFeatureType())
        {
            // zip emits once, pairing this model with the single state list, and
            // FeatureStatesSetter stores the list on the same model object.
            Observable<FeatureModel> stubSingle = Observable.just(featureModel);
            int featureId = feature.getId();

            // Zip the model with the feature's selected states.
            return Observable.zip(
                stubSingle,
                Observable.fromCallable(() -> getStates(featureId, getKeySelector().getSelectedStateIds())),
                FeatureStatesSetter.INSTANCE);
        }
        else return Observable.just(featureModel);
    }

    /**
     * Swallows SQLException and returns an empty list, so load failures show up as no features
     * rather than as errors.
     */
    public final List<Feature> getFeatures(Set<Integer> featureIds)
    {
        try {
            return getDatabaseHelper().getFeatureDao().getFeatures(featureIds);
        } catch (SQLException ex) {
            return new ArrayList<>();
        }
    }

    /**
     * A failed query gives the model an empty state list in the same way.
     */
    public final List<State> getStates(int featureId, Set<Integer> stateIds)
    {
        try {
            return getDatabaseHelper().getStateDao().getStatesForFeature(featureId, stateIds);
        } catch (SQLException ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Both error handlers pass the message and the throwable to the view unchanged.
     */
    public void onLoadError(Throwable throwable)
    {
        view.showErrorWithThrowable(throwable.getMessage(), throwable);
    }

    public void showFeature(FeatureModel feature)
    {
        view.showFeatureModel(feature);
    }

    public void onFeaturesError(Throwable throwable)
    {
        view.showErrorWithThrowable(throwable.getMessage(), throwable);
    }

    public void showFeatures(boolean scrollToTop, List<FeatureModel> featureModels)
    {
        view.showFeatureModels(featureModels);

        // Every reload triggered in onEvent passes true here.
        if (scrollToTop) view.scrollToFeature(-1);
    }

    /**
     * Returns an observable of the images of the selected states of the feature with this featureId.
     *
     * @param featureId The feature for which we find the state images.
     */
    public ObservableSource getSelectedStateImages(Integer featureId)
    {
        // The Integer is unboxed immediately, so a null featureId throws here rather than inside
        // the observable.
        int id = featureId;
        return Observable.fromCallable(() -> getFilteredStateIds(id))
                .map(filteredIds -> EntityHelper.getStateImagesForStates(filteredIds));
    }

    /**
     * @param featureId The feature whose states are looked up.
     * @return Returns the state IDs of the feature that are in the selected state set.
     */
    public final List<Integer> getFilteredStateIds(int featureId) throws SQLException
    {
        // The selection bit set is converted to a set so contains can be used.
        Set<Integer> stateIds = AppUtils.bitSetToSet(getKeySelector().selectedStateIds);
        List<Integer> featureStateIds = getDatabaseHelper().getStateDao().getStateIdsForFeature(featureId);

        // Keeps only state IDs which are selected.
        for (int i = featureStateIds.size(); i > 0;) {
            Integer stateId = featureStateIds.get(--i);
            // remove(i) with an int removes by index, not by value. This needs the list returned
            // by the DAO to be mutable.
            if (!stateIds.contains(stateId)) featureStateIds.remove(i);
        }

        // Returns the kept IDs in a fresh ArrayList.
        return new ArrayList<>(featureStateIds);
    }

    public void selectFeature(int featureId, boolean select)
    {
        runSelectionTask(featureId, select);
    }

    public void unselectFeature(int featureId)
    {
        // The progress shown here is hidden by onFeatureDeselected when the task reports back.
        view.showProgress("Unselecting feature...");
        UnselectFeatureTask task = new UnselectFeatureTask(featureId);
        task.callback = success -> onFeatureDeselected(featureId, success);
        task.execute();
    }

    public final void runSelectionTask(int featureId, boolean select)
    {
        SelectFeatureTask task = new SelectFeatureTask(featureId);
        task.callback = success -> afterSelection(select, featureId, success);
        task.execute();
    }

    /* ---------------------------------------------------------------------------------------------
     * Task events.
     * --------------------------------------------------------------------------------------------*/

    public void afterSelection(boolean select, int featureId, boolean success)
    {
        // Selecting refreshes the whole list, while deselecting refreshes only the entry for
        // featureId through refreshState.
        if (select) view.refreshAll();
        else view.refreshState(featureId);
    }

    public void onImagesError(Throwable throwable)
    {
        view.showErrorWithThrowable(throwable.getMessage(), throwable);
    }

    public void showImages(int featureId, List<Image> images)
    {
        view.showFeatureImages(featureId, images);
    }

    public void onFeatureSelected(int featureId, boolean success)
    {
        view.refreshFeature(featureId);
        view.hideProgress();
    }

    public void onStateSelected(int stateId, boolean success)
    {
        view.refreshState(stateId);
    }

    public void onFeatureDeselected(int featureId, boolean success)
    {
        view.refreshFeature(featureId);
        view.hideProgress();
    }
}
